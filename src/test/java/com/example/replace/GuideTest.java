/*
 * Launches the guide screen and walks its four pages. On each page the test checks the image,
 * which must match the page's guide asset, and the button text. It then checks that the enter or
 * skip button opens ScanActivity and finishes the guide. The first test takes the activity from
 * the package's launch intent, so the manifest's launcher entry and the application class are
 * checked as well. The second test passes PARAM_HIDE_GO_HOME and expects the skip button to stay
 * on the last page.
 */
package com.example.replace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	@Test
	@SuppressWarnings("unchecked")
	public void launcherShowsFourPagesAndEnterOpensScan() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the launch intent rather than being named here, so the test checks
		// what the manifest declares as launcher.
		Activity guide = AppRun.start((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
		assertTrue(guide.getApplication() instanceof ZyccstApplication);
		ViewPager pager = guide.findViewById(R.id.guide_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		for (int page = 0; page < 4; page++) {
			pager.setCurrentItem(page);
			// Half a second of main-looper work lets the page switch and the image load settle
			// before checking.
			AppRun.idle(500);
			showsImage(pager, page);
			// Only the last page shows 立即体验; every earlier page shows 跳过.
			assertEquals(page == 3 ? "立即体验" : "跳过", buttons(guide));
		}
		guide.findViewById(R.id.guide_into).performClick();
		opensScan(guide);
	}

	@Test
	public void hideGoHomeKeepsSkipOnLastPage() throws Exception {
		Activity guide = AppRun.start(GuideActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class).putExtra(GuideActivity.PARAM_HIDE_GO_HOME, true));
		ViewPager pager = guide.findViewById(R.id.guide_viewpager);
		pager.setCurrentItem(3);
		AppRun.idle(500);
		assertEquals("跳过", buttons(guide));
		guide.findViewById(R.id.guide_jump).performClick();
		opensScan(guide);
	}

	private static String buttons(Activity guide) {
		// The screen's texts with the image markers removed and trimmed, which leaves just the
		// visible button label.
		return AppRun.texts(guide).replace("[image]\n", "").trim();
	}

	/** The page shows its own guide image (pixels of assets/guide<n>.jpg), loaded by ImageLoader. */
	private static void showsImage(ViewPager pager, int page) throws Exception {
		// instantiateItem returns the page's Fragment. Its root view's first child is the guide
		// image.
		ImageView image = (ImageView) ((ViewGroup) ((Fragment) pager.getAdapter().instantiateItem(pager, page)).getView()).getChildAt(0);
		Bitmap asset = BitmapFactory.decodeStream(pager.getContext().getAssets().open("guide" + (page + 1) + ".jpg"));
		// Width and the pixel at (120, 200) must match the decoded asset, which tells the page's
		// own image apart from other pages and from a placeholder.
		AppRun.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == asset.getWidth()
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(120, 200) == asset.getPixel(120, 200));
	}

	private static void opensScan(Activity guide) {
		assertEquals(ScanActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		// Opening the scan screen must also finish the guide.
		assertTrue(guide.isFinishing());
	}
}
