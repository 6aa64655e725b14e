/*
 * Exercises the media grid and the local clip list using real files, which the player writes
 * through take into per-camera folders under Config.UserImageDir or Config.UserVideoDir. Each test
 * logs in, creates its files, opens the screen, and waits on the grid's children and adapter. It
 * then checks that files are listed, opened, ticked and deleted, that the list is rescanned when
 * the screen comes back, and that thumbnails stay with their cells while the grid scrolls.
 * ownThumbnails matches each visible cell to its adapter item by bitmap identity, with an offset
 * of the first visible position.
 */
package com.dalbetra;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.Player.Core.PlayerCore;
import com.dalbetra.adapter.ImageAdapter;
import com.dalbetra.entity.Config;
import com.dalbetra.entity.MediaListItem;
import com.dalbetra.fragment.FgLocalVideo;
import com.dalbetra.ui.AcMain;
import com.dalbetra.ui.AcVideoPlayback;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest extends AppDriver {

	@Test
	public void snapshotsAndClipsAreListedOpenedAndDeleted() throws Exception {
		// External storage is reported as mounted so the media screens read and write their
		// folders.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		account("mia", "secret1");
		AcMain main = login("mia", "secret1");
		// A snapshot and a clip of the front door's channel in the image folder, as the live view keeps them.
		String dir = Config.UserImageDir + "Front Door/Front Door 1/";
		String snap = take(dir, false);
		String clip = take(dir, true);

		tap(main, R.id.rb_media_manger);
		settle(100);
		GridView grid = main.findViewById(R.id.videolv);
		waitFor("the media list", () -> grid.getAdapter() != null && grid.getChildCount() == 2);
		// The grid lists the two files in path order, so the snapshot's cell is 0 when its path
		// sorts before the clip's, and 1 otherwise.
		int s = snap.compareTo(clip) < 0 ? 0 : 1;
		// The snapshot's cell shows its thumbnail at the cell's height; a finger on it opens the file.
		View cell = grid.getChildAt(s);
		ImageView shot = cell.findViewById(R.id.photogp_img);
		waitFor("the snapshot's thumbnail", () -> shot.getBackground() instanceof BitmapDrawable && ((BitmapDrawable) shot.getBackground()).getBitmap() != null);
		// The thumbnail height is 110dp turned into pixels by the screen density; for example, at
		// density 1.5 it is 165 px, with a tolerance of one pixel.
		assertEquals(110 * main.getResources().getDisplayMetrics().density, shot.getHeight(), 1);
		// The cell's left and top are relative to the grid, so the touch lands in the cell's
		// horizontal centre and half way down its thumbnail, in grid coordinates.
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + shot.getHeight() / 2f;
		// A down and up pair goes through the grid's own touch handling rather than a click on the
		// view, and it must open the file as an image.
		touch(grid, MotionEvent.ACTION_DOWN, x, y);
		touch(grid, MotionEvent.ACTION_UP, x, y);
		settle(100);
		Intent view = nextStarted(main);
		assertEquals("image/*", view.getType());
		assertEquals(snap, view.getData().getPath());
		// Cell 1 - s holds the clip; a click on its thumbnail starts AcVideoPlayback, which follow
		// builds so that its first frame can be awaited.
		grid.getChildAt(1 - s).findViewById(R.id.photogp_img).performClick();
		AcVideoPlayback player = follow(nextStarted(main), AcVideoPlayback.class);
		ImageView frame = player.findViewById(R.id.iv_video_frame);
		waitFor("a frame of the clip", () -> frame.getDrawable() instanceof BitmapDrawable);

		// Select the snapshot and delete it.
		grid.getChildAt(s).findViewById(R.id.tb_delete_selected).performClick();
		tap(main, R.id.localfile_manage_delete);
		// The positive button of the confirm dialog carries out the delete of the ticked snapshot
		// only.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the shorter list", () -> grid.getChildCount() == 1);
		assertFalse(new File(snap).exists());
		assertTrue(new File(clip).exists());
	}

	@Test
	public void localClipsAreListedOpenedAndDeleted() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		account("noah", "secret1");
		AcMain main = login("noah", "secret1");
		String clip = take(Config.UserVideoDir + "Front Door/Front Door 1/", true);
		// isRecord is a static field, so it is set before the fragment is made. commitNow then
		// builds the fragment's view at once.
		FgLocalVideo.isRecord = true;
		main.getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, new FgLocalVideo()).commitNow();
		GridView grid = main.findViewById(R.id.videolv);
		waitFor("the clip list", () -> grid.getAdapter() != null && grid.getChildCount() == 1);

		// performItemClick at position 0 goes through the grid's item listener, which must start a
		// video/mp4 view of the clip.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent view = nextStarted(main);
		assertEquals("video/mp4", view.getType());
		assertEquals(clip, view.getData().getPath());

		// Once edit mode is on, the same item click selects the clip instead of opening it, and
		// deletebtn removes it.
		tap(main, R.id.edit_btn);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		tap(main, R.id.deletebtn);
		waitFor("the empty list", () -> grid.getAdapter().getCount() == 0);
		assertFalse(new File(clip).exists());
	}

	@Test
	public void gridFollowsTheFolderEachTimeItComesBack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		account("ivy", "secret1");
		ActivityController<AcMain> mc = mainScreen("ivy", "secret1", false);
		AcMain main = mc.get();
		tap(main, R.id.rb_media_manger);
		settle(100);
		GridView grid = main.findViewById(R.id.videolv);
		View noData = main.findViewById(R.id.rl_no_data);
		// With the folder still empty, only the adapter's presence is awaited and the no-data view
		// must show.
		waitFor("the empty list", () -> grid.getAdapter() != null);
		assertEquals(View.VISIBLE, noData.getVisibility());

		// A clip is taken meanwhile; back on the screen it is listed, and ticked for deleting.
		String clip = take(Config.UserImageDir + "Front Door/Front Door 1/", true);
		// The pause and resume make the screen come back, and the clip taken meanwhile has to
		// appear without any tap.
		mc.pause().resume();
		waitFor("the clip", () -> grid.getChildCount() == 1);
		assertEquals(View.GONE, noData.getVisibility());
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.isMp4_img).getVisibility());
		// The tick is put on the clip so that the later steps can see whether it follows the file
		// or stays with the cell.
		grid.getChildAt(0).findViewById(R.id.tb_delete_selected).performClick();

		// A snapshot of another camera comes first now; each cell shows its own file's state.
		String snap = take(Config.UserImageDir + "Back Door/Back Door 1/", false);
		// The Back Door snapshot sorts before the Front Door clip, so the clip moves to cell 1.
		// Its tick and mp4 marker must move with it, and cell 0 must be unticked with no marker.
		mc.pause().resume();
		waitFor("both files", () -> grid.getChildCount() == 2);
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.isMp4_img).getVisibility());
		assertFalse(((ToggleButton) grid.getChildAt(0).findViewById(R.id.tb_delete_selected)).isChecked());
		assertTrue(((ToggleButton) grid.getChildAt(1).findViewById(R.id.tb_delete_selected)).isChecked());

		// Deleting the ticked clip: the rescan's list reaches the grid on the UI thread only.
		tap(main, R.id.localfile_manage_delete);
		// Gives the confirm dialog time to appear before its button is pressed.
		settle(100);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only one main-looper task runs, the click's work. After 500 ms more on the test thread
		// the adapter must still be empty, so the rescan's list has not been applied off the UI
		// thread; the snapshot's cell shows only in the wait that follows.
		shadowOf(Looper.getMainLooper()).runOneTask();
		Thread.sleep(500);
		assertEquals(0, grid.getAdapter().getCount());
		waitFor("the snapshot alone", () -> grid.getChildCount() == 1);
		assertFalse(new File(clip).exists());
		assertTrue(new File(snap).exists());
	}

	@Test
	public void thumbnailsStayInTheirCellsWhileTheGridScrolls() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		account("jay", "secret1");
		AcMain main = login("jay", "secret1");
		String dir = Config.UserImageDir + "Front Door/Front Door 1/";
		String snap = take(dir, false);
		// The 20 copies, copy10 to copy29, plus the original make 21 files, so the grid has rows
		// below the first screen to scroll into.
		for (int i = 10; i < 30; i++) {
			Files.copy(Paths.get(snap), Paths.get(dir + "copy" + i + ".jpg"));
		}
		tap(main, R.id.rb_media_manger);
		settle(100);
		GridView grid = main.findViewById(R.id.videolv);
		// Scrolling starts only once the first visible cells show their own thumbnails.
		waitFor("the first thumbnails", () -> grid.getChildCount() > 0 && ownThumbnails(grid));

		// A swipe two rows down and straight back, before the cells that came in have thumbnails.
		int rows = 2 * grid.getChildAt(0).getHeight();
		grid.scrollListBy(rows);
		int last = grid.getLastVisiblePosition();
		grid.scrollListBy(-rows);
		List<MediaListItem> items = ((ImageAdapter) grid.getAdapter()).list;
		// Once every item up to last has a bitmap, the pause lets late bindings land, so a
		// thumbnail placed into a recycled cell would show up in the check.
		waitFor("their thumbnails", () -> items.subList(0, last + 1).stream().allMatch(item -> item.bmp != null));
		settle(200);
		assertTrue(ownThumbnails(grid));
	}

	@Test
	public void localClipsWithoutTheirFolderAreNotEdited() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		account("kim", "secret1");
		AcMain main = login("kim", "secret1");
		// A file stands where the clips' folder belongs, so the folder cannot be made.
		File videos = new File(Config.UserVideoDir);
		// Both steps must succeed: the folder is removed and an empty file takes its path.
		assertTrue(videos.delete() && videos.createNewFile());
		FgLocalVideo.isRecord = true;
		main.getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, new FgLocalVideo()).commitNow();
		waitFor("the message", () -> main.getString(R.string.sdcard_unavaible).equals(lastToast()));
		tap(main, R.id.edit_btn);
		// The edit menu stays hidden when the folder could not be made.
		assertEquals(View.GONE, main.findViewById(R.id.ll_menu).getVisibility());
	}

	/** Each cell of the grid shows the thumbnail of its own file. */
	private static boolean ownThumbnails(GridView grid) {
		// GridView reuses its child views, so child i shows the item at the first visible position
		// plus i. A background that is not a bitmap counts as not loaded yet.
		List<MediaListItem> items = ((ImageAdapter) grid.getAdapter()).list;
		for (int i = 0; i < grid.getChildCount(); i++) {
			Drawable d = grid.getChildAt(i).findViewById(R.id.photogp_img).getBackground();
			if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() != items.get(grid.getFirstVisiblePosition() + i).bmp) {
				return false;
			}
		}
		return true;
	}

	/** A snapshot or a short clip of the front door camera, made by the player into dir. */
	private static String take(String dir, boolean clip) throws InterruptedException {
		// The album and video paths are both set to dir, so either kind of file lands in the
		// folder that is searched afterwards.
		PlayerCore core = new PlayerCore(null);
		core.InitParam("7E2A11B0C3D4", 1, null);
		core.SetAlbumPath(dir);
		core.SetVideoPath(dir);
		core.Play();
		// No file is asked for until the player reaches state 2.
		waitFor("the camera", () -> core.GetPlayerState() == 2);
		if (clip) {
			// For a clip, recording runs for 700 ms; a snapshot is a single request.
			core.SetSnapVideo(true);
			Thread.sleep(700);
		} else {
			core.SetSnapPicture(true);
		}
		// Both kinds wait on GetIsSnapPicture turning false before the player is stopped.
		waitFor("the file", () -> !core.GetIsSnapPicture());
		core.Stop();
		// The first name with the wanted extension is returned. In these tests each call finds at
		// most one file of that kind in its folder.
		String[] names = new File(dir).list();
		for (String n : names) {
			if (n.endsWith(clip ? ".mp4" : ".jpg")) {
				return dir + n;
			}
		}
		throw new AssertionError("no file in " + dir);
	}
}
