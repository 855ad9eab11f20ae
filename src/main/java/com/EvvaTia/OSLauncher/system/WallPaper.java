/*
 * Screen that sets a bundled image as the system wallpaper when tapped, then finishes with
 * RESULT_OK. The applying flag keeps repeated taps from writing the wallpaper again while one
 * attempt is in progress. The flag is cleared on each resume and after an IOException, so the user
 * can try again.
 */
package com.EvvaTia.OSLauncher.system;

import android.app.Activity;
import android.app.WallpaperManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.RockSolidOS.Launcher.R;

import java.io.IOException;
import java.io.InputStream;

public class WallPaper extends Activity implements OnClickListener {
	ImageView belWallPaperView;
	Button setWallPaperButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wallpaper);
		
		setWallPaperButton = (Button) findViewById(R.id.set_wallPaper);
		belWallPaperView = (ImageView) findViewById(R.id.bel_wallPaper);
	}

	private boolean	applying;

	@Override
	protected void onResume() {
		super.onResume();
		applying = false;
	}

	public void setBellWallPaper(View view) {
		if (!applying) {
			applying = true;
			// try-with-resources closes the raw resource stream whether setStream succeeds or
			// throws.
			try (InputStream ins = this.getResources().openRawResource(R.drawable.bel_logo_png1)) {
				WallpaperManager wpm = WallpaperManager.getInstance(this);
				wpm.setStream(ins);
				this.setResult(RESULT_OK);
				finish();
			} catch (IOException e) {
				// wallpaper could not be set; stay on this screen and take taps again
				applying = false;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Click handling is delegated to setBellWallPaper, so both entry points share the same
		// applying guard.
		setBellWallPaper(v);
	}
}
