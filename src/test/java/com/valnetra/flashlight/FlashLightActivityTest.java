package com.valnetra.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.Window;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The app's features, each through FlashLightActivity as Robolectric launches it, then the rules
 * they rest on. robolectric.properties instruments the app's package, so its clock is Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashLightActivityTest
{
	ActivityController<FlashLightActivity> controller;
	FlashLightActivity activity;
	GameView view;

	/** Launches the app n times and keeps the last launch. */
	private void launch(int n)
	{
		for(int i = 0; i < n; i++)
			controller = Robolectric.buildActivity(FlashLightActivity.class).setup();
		activity = controller.get();
		view = activity.view;
	}

	private void touch(int action, int x, int y)
	{
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void tap(int x, int y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private int lightLeft()
	{
		return (FlashLightActivity.nWidth - view.transY(150))/2;
	}

	private int lightMiddleY()
	{
		return view.transY(165) + view.transY(150)/2;
	}

	private void tapLight()
	{
		tap(FlashLightActivity.nWidth/2, lightMiddleY());
	}

	private AlertDialog chooseTimer(int row)
	{
		tap(view.transX(83) + view.transX(30)/2, view.transY(55) + view.transY(30)/2);
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(row);
		return dialog;
	}

	/** Draws one frame and returns the texts it drew. */
	private List<String> frame()
	{
		final List<String> texts = new ArrayList<String>();
		view.draw(new Canvas(Bitmap.createBitmap(FlashLightActivity.nWidth, FlashLightActivity.nHeight, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint)
			{
				texts.add(text);
			}
		});
		return texts;
	}

	private boolean torchOn()
	{
		return Camera.Parameters.FLASH_MODE_TORCH.equals(view.camera.getParameters().getFlashMode())
				&& shadowOf(view.camera).isPreviewing();
	}

	private void sendBattery(Intent intent)
	{
		activity.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
	}

	private Intent battery(int level, int scale)
	{
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale);
	}

	private SharedPreferences prefs()
	{
		return activity.getSharedPreferences("FlashLightRateIt3", Context.MODE_PRIVATE);
	}

	/** Torch off, camera released, battery receiver gone, activity finishing. */
	private void assertClosed()
	{
		assertFalse(torchOn());
		assertTrue(shadowOf(view.camera).isReleased());
		assertTrue(activity.isFinishing());
		sendBattery(battery(10, 100));
		assertEquals(0, view.nBatteryLevel);
	}

	@Test
	public void launchShowsTheScreenAndCountsTheLaunch()
	{
		launch(1);
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals(view, activity.layout.getChildAt(0));
		assertEquals(activity.adview, activity.layout.getChildAt(1));
		assertEquals(view.transY(430), activity.adview.getTop());
		assertEquals(view.transY(50), activity.adview.getHeight());
		assertNotNull(activity.adview.request);
		assertTrue(frame().contains("None"));
		assertEquals(1, prefs().getInt("launchcount", 0));
	}

	@Test
	public void tapsTurnTheTorchOnAndOff()
	{
		launch(1);
		tapLight();
		assertTrue(torchOn());
		tapLight();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, view.camera.getParameters().getFlashMode());
		assertFalse(shadowOf(view.camera).isPreviewing());
	}

	// A broadcast without level or scale is ignored
	@Test
	public void batteryBroadcastSetsThePercent()
	{
		launch(1);
		sendBattery(battery(45, 50));
		assertTrue(frame().contains("90%"));
		sendBattery(new Intent(Intent.ACTION_BATTERY_CHANGED));
		assertEquals(90, view.nBatteryLevel);
	}

	// With the torch on the countdown restarts at the choice
	@Test
	public void timerChoiceSetsTheLimit()
	{
		launch(1);
		tapLight();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		AlertDialog dialog = chooseTimer(2);
		assertEquals("Timer", shadowOf(dialog).getTitle());
		// A frame drawn as the dialog closes takes 100 ms; 00:50 would mean no restart.
		List<String> texts = frame();
		assertTrue(texts.contains("01:00") || texts.contains("00:59"));
	}

	// The close message goes once, as the limit is cleared before it is sent
	@Test
	public void timerExpiryClosesTheApp()
	{
		launch(1);
		tapLight();
		chooseTimer(1);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
		frame();
		assertTrue(frame().contains("None"));
		ShadowLooper.idleMainLooper();
		assertClosed();
	}

	// The countdown starts when the torch goes on, not when the limit was chosen
	@Test
	public void countdownStartsWithTheTorch()
	{
		launch(1);
		chooseTimer(1);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(40));
		tapLight();
		assertTrue(frame().contains("00:30"));
	}

	// Back shows the prompt; the store page, then the rated flag
	@Test
	public void rateItPromptAtTheThirdLaunch()
	{
		launch(3);
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("RateIt", shadowOf(dialog).getTitle());
		assertFalse(activity.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().endsWith("id=com.valnetra.flashlight"));

		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(prefs().getBoolean("rateted", false));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		launch(6);
		assertFalse(FlashLightActivity.bRateItAlert);
	}

	// "RateIt Later" holds for this session only; the threshold is 3, then 9
	@Test
	public void rateItLaterAndTheThreshold()
	{
		launch(3);
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		for(int n = 4; n < 9; n++)
		{
			launch(1);
			assertFalse(FlashLightActivity.bRateItAlert);
		}
		launch(1);
		assertTrue(FlashLightActivity.bRateItAlert);
	}

	// Back with no prompt armed
	@Test
	public void backSwitchesOffAndCloses()
	{
		launch(1);
		tapLight();
		activity.onBackPressed();
		assertClosed();
	}

	// Pause, resume and destroy reach the ad view; destroy releases the camera
	@Test
	public void lifecycleReachesTheAdAndCamera()
	{
		launch(1);
		controller.pause();
		assertEquals("paused", activity.adview.state);
		controller.resume();
		assertEquals("resumed", activity.adview.state);
		controller.pause().stop().destroy();
		assertEquals("destroyed", activity.adview.state);
		assertTrue(shadowOf(view.camera).isReleased());
	}

	// MGT_Button.checkBounds: a release on the edge, outside, or on a disabled button fires nothing
	@Test
	public void buttonIgnoresEdgeOutsideAndDisabled()
	{
		launch(1);
		tap(lightLeft(), lightMiddleY());
		assertFalse(view.lighton_btn.isChecked());
		touch(MotionEvent.ACTION_DOWN, FlashLightActivity.nWidth/2, lightMiddleY());
		touch(MotionEvent.ACTION_UP, FlashLightActivity.nWidth/2, 5);
		assertFalse(view.lighton_btn.isChecked());
		view.lighton_btn.setEnabled(false);
		tapLight();
		assertFalse(view.lighton_btn.isChecked());
		view.lighton_btn.setEnabled(true);
		tap(lightLeft() + 1, lightMiddleY());
		assertTrue(torchOn());
	}
}
