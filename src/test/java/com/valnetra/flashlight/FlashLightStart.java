package com.valnetra.flashlight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way Android does and writes what the screen shows to target/screen.png.
 * Not named like a test, so the test run leaves it out: run it with mvn test -Dtest=FlashLightStart.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashLightStart
{
	@Test
	public void start() throws Exception
	{
		FlashLightActivity activity = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + file.getAbsolutePath());
	}
}
