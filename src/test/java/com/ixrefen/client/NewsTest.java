/*
 * Drives the client's article screens (今日新文, 公司平台, article detail, replies, publishing and search)
 * under Robolectric against the server held in the inherited server field. Each test logs in,
 * opens a home tile, and follows the app screen by screen: openNext takes the activity a screen
 * started, and returnTo feeds a finished screen's result back to its caller. List contents are
 * read by building each row from its adapter (texts, clickRow, item), not from laid-out children.
 * Bodies shown in web views are checked by fetching the loaded URL over HTTP with get. Every
 * asynchronous load is awaited with waitFor on visible state before the next step.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ixrefen.client.queryobject.SelectEmployee;
import com.ixrefen.client.tool.ModuleInfo;
import com.ixrefen.common.ViewImage;
import com.ixrefen.common.choice.ChoiceImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news platform (今日新文, 公司平台) and attachments, from Login against the CRM server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends ClientTest {

	/**
	 * Id of the refreshable list from the common module; ArticleDay and Platform both show their
	 * rows in it.
	 */
	private static final int LIST = com.ixrefen.common.R.id.co_refreshList;

	@Test
	public void dayNewsListsItsWindowAndTheOneBefore() {
		openLogin();
		HomePage home = loginToHome("zhangsan", "123456");
		// The tile's RecordCount is filled in asynchronously after login, so the test waits for it
		// to read 4 before opening the tile.
		waitFor(() -> tile(home, "今日新文").RecordCount == 4);
		ArticleDay day = openTile(home, "今日新文", ArticleDay.class);
		ListView list = day.findViewById(LIST);
		waitFor(() -> texts(list, R.id.day_article_item_title).size() == 3);
		assertEquals(Arrays.asList("关于五一劳动节放假的通知", "第二季度销售冲刺动员", "新版客户拜访规范"), texts(list, R.id.day_article_item_title));
		assertEquals(Arrays.asList("未读", "未读", "已读"), texts(list, R.id.state));

		// switchPrefix moves to the window before, which holds two other titles; switchNext then
		// comes back and the test waits for the original three rows again.
		day.findViewById(R.id.switchPrefix).performClick();
		waitFor(() -> texts(list, R.id.day_article_item_title).equals(Arrays.asList("华东区客户答谢会圆满结束", "新员工入职培训安排")));
		day.findViewById(R.id.switchNext).performClick();
		waitFor(() -> texts(list, R.id.day_article_item_title).size() == 3);

		clickRow(list, R.id.day_article_item_title, "第二季度销售冲刺动员");
		ArticleDetail detail = openNext(day, ArticleDetail.class);
		// The reply button's label is filled from the loaded article, so 回复1 shows that the detail
		// has finished loading.
		waitFor(() -> "回复1".equals(text(detail, R.id.article_detail_btnReply)));
		// backClick takes a View it does not need here, so null is passed; returnTo then hands the
		// result to the day list so its row is refreshed.
		detail.backClick(null);
		returnTo(day, detail);
		// Row index 1 is the article just opened; its summary text must now begin with the click
		// and reply counts.
		assertTrue(texts(list, R.id.day_article_item_other).get(1).startsWith("点击13  |  回复1"));
	}

	@Test
	public void platformColumnListsItsArticlesAndSearchNarrowsThem() {
		openLogin();
		HomePage home = loginToHome("zhangsan", "123456");
		Platform platform = openTile(home, "公司平台", Platform.class);
		ListView columns = platform.findViewById(LIST);
		waitFor(() -> texts(columns, R.id.column_item_text).size() == 4);
		assertEquals(Arrays.asList("公司新闻", "通知公告", "人事通知", "经验交流"), texts(columns, R.id.column_item_text));

		clickRow(columns, R.id.column_item_text, "公司新闻");
		ColumnArticle column = openNext(platform, ColumnArticle.class);
		ListView articles = column.findViewById(R.id.column_article_list);
		waitFor(() -> texts(articles, R.id.day_article_item_title).size() == 2);
		assertEquals(Arrays.asList("第二季度销售冲刺动员", "华东区客户答谢会圆满结束"), texts(articles, R.id.day_article_item_title));

		column.findViewById(R.id.btnSearch).performClick();
		SearchPage search = openNext(column, SearchPage.class);
		assertEquals(Arrays.asList("华东区客户答谢会圆满结束"), search(search, "客户"));
	}

	@Test
	public void categoryTreeOpensALeafColumnOfItsTab() {
		// With this server setting off, the platform screen shows the category tree and tabs
		// checked below instead of the flat column list.
		server.getSettings().IsEssenceCRM = false;
		openLogin();
		HomePage home = loginToHome("admin", "123456");
		Platform platform = openTile(home, "公司平台", Platform.class);
		LinearLayout tree = platform.findViewById(R.id.platform_tree);
		// The tree has two top-level nodes once loaded; the second one's children start hidden and
		// the row click toggles them visible.
		waitFor(() -> tree.getChildCount() == 2);
		View notices = tree.getChildAt(1);
		LinearLayout children = notices.findViewById(R.id.tree_node_children);
		assertEquals(View.GONE, children.getVisibility());
		notices.findViewById(R.id.tree_node_row).performClick();
		assertEquals(View.VISIBLE, children.getVisibility());
		assertEquals("人事通知", text(children.getChildAt(0), R.id.tree_node_name));
		// Tapping a leaf opens ColumnArticle for that column, which lists only its own article.
		children.getChildAt(0).findViewById(R.id.tree_node_row).performClick();
		ColumnArticle column = openNext(platform, ColumnArticle.class);
		ListView articles = column.findViewById(R.id.column_article_list);
		waitFor(() -> texts(articles, R.id.day_article_item_title).equals(Arrays.asList("新员工入职培训安排")));

		TabLayout tabs = platform.findViewById(R.id.tablayout);
		// Selecting the tab at index 2 reloads the tree, which then holds a single node, 管理层内参.
		tabs.getTabAt(2).select();
		waitFor(() -> tree.getChildCount() == 1 && "管理层内参".equals(text(tree.getChildAt(0), R.id.tree_node_name)));
	}

	/**
	 * Native graphics mode makes bitmaps decode to real sizes, which the intrinsic width check of
	 * 24 relies on.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void articleShowsItsBodyAndOpensItsAttachments() throws Exception {
		ArticleDetail detail = openArticle("第二季度销售冲刺动员");
		WebView body = detail.findViewById(R.id.article_detail_Description);
		// The web view loads a server URL rather than inline HTML, so the body text is checked by
		// fetching that URL.
		assertTrue(get(shadowOf(body).getLastLoadedUrl()).contains("各销售小组请于本周五前提交冲刺计划"));

		RecyclerView files = detail.findViewById(R.id.recyclerView);
		assertEquals(2, files.getAdapter().getItemCount());
		// Robolectric's MIME map starts empty; registering txt lets the attachment resolve to
		// text/plain, the type asserted on the VIEW intent.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
		// item binds a fresh holder, so clicks on these views run the listeners the adapter sets
		// while binding.
		View picture = item(files, 0).findViewById(R.id.icon);
		TextView document = item(files, 1).findViewById(R.id.name);
		assertEquals("冲刺计划.txt", document.getText().toString());

		picture.performClick();
		ViewImage image = openNext(detail, ViewImage.class);
		ImageView shown = image.findViewById(com.ixrefen.common.R.id.co_view_image_img);
		waitFor(() -> shown.getDrawable() != null && shown.getDrawable().getIntrinsicWidth() == 24);

		// With external storage reported as removed, opening the document only shows a toast and
		// starts nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		document.performClick();
		assertEquals("请先插入SD卡！", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		document.performClick();
		// The document is downloaded before it is opened, so the test waits until an activity
		// start is queued and only then takes it.
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("text/plain", open.getType());
		// The intent's data path points at the downloaded file, whose bytes must equal the
		// attachment's text.
		assertEquals("第二季度冲刺计划：每周拜访客户不少于十家。\n",
				new String(Files.readAllBytes(Paths.get(open.getData().getPath())), StandardCharsets.UTF_8));
	}

	@Test
	public void replyPostedShowsInTheRepliesAndTheCount() throws Exception {
		ArticleDetail detail = openArticle("第二季度销售冲刺动员");
		detail.findViewById(R.id.article_detail_btnReply).performClick();
		ArticleReply reply = openNext(detail, ArticleReply.class);
		LinearLayout replies = reply.findViewById(R.id.article_reply_list);
		// The article already has one reply; the posted one becomes the second child.
		waitFor(() -> replies.getChildCount() == 1);

		// With the content field still empty, tapping reply only shows a toast and posts nothing.
		reply.findViewById(R.id.article_reply_btnReply).performClick();
		assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.article_reply_replyContent)).setText("收到，周五前提交。");
		reply.findViewById(R.id.article_reply_btnReply).performClick();
		waitFor(() -> replies.getChildCount() == 2);
		WebView last = replies.getChildAt(1).findViewById(R.id.article_reply_item_description);
		assertTrue(get(shadowOf(last).getLastLoadedUrl()).contains("收到，周五前提交。"));

		reply.backClick(null);
		returnTo(detail, reply);
		// After returning, the detail screen's count has gone from 回复1 to 回复2.
		assertEquals("回复2", text(detail, R.id.article_detail_btnReply));
	}

	@Test
	public void finishedNoticeTakesNoReplies() {
		ArticleDetail detail = openArticle("关于五一劳动节放假的通知");
		detail.findViewById(R.id.article_detail_btnReply).performClick();
		ArticleReply reply = openNext(detail, ArticleReply.class);
		// For this notice the reply input layout is hidden once the article has loaded, so
		// visibility is polled rather than read at once.
		waitFor(() -> reply.findViewById(R.id.article_reply_layout).getVisibility() == View.GONE);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void articlePublishedWithAPhotoAppearsInTheListsAndTheSearch() throws Exception {
		openLogin();
		// admin is used here; zhangsan is refused this column in
		// publishingNeedsASubjectAndAColumnOpenToTheUser.
		HomePage home = loginToHome("admin", "123456");
		ArticleDay day = openTile(home, "今日新文", ArticleDay.class);
		day.findViewById(R.id.btnRight).performClick();
		AddArticle add = openNext(day, AddArticle.class);
		// Picking a column loads its auditors into the audit list.
		pickColumn(add, "经验交流");
		LinearLayout auditors = add.findViewById(R.id.multiemployee_audit_layout_list);
		waitFor(() -> auditors.getChildCount() == 1);
		assertEquals("王建国", text(auditors.getChildAt(0), R.id.calendar_page_item_name));
		// Picking the same column a second time must still leave exactly one auditor, not a
		// duplicate.
		pickColumn(add, "经验交流");
		waitFor(() -> auditors.getChildCount() == 1);

		// Opens the employee picker for the signer list; picking 李四 and confirming adds one signer
		// row.
		add.findViewById(R.id.multiemployee_sign_layout_btn).performClick();
		SelectEmployee select = openNext(add, SelectEmployee.class);
		ListView employees = select.findViewById(R.id.select_user_list);
		waitFor(() -> texts(employees, R.id.item_one_field1).size() == 3);
		clickRow(employees, R.id.item_one_field1, "李四");
		select.findViewById(R.id.btnOk).performClick();
		returnTo(add, select);
		assertEquals("李四", text(((ViewGroup) add.findViewById(R.id.multiemployee_sign_layout_list)).getChildAt(0), R.id.calendar_page_item_name));

		// The camera's part: a photo written where AddArticle asked.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "com.android.camera.Camera";
		// Registers an activity for ACTION_IMAGE_CAPTURE so the capture intent resolves on the
		// test's package manager.
		shadowOf(add.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		((ViewGroup) add.findViewById(R.id.fileLayout)).findViewById(R.id.btn).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The popup is not laid out on screen, so the capture item is chosen by calling the menu's
		// listener directly.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_file_upload_capture));
		Intent capture = shadowOf(add).getNextStartedActivity();
		// answerCamera plays the camera's part for the intent AddArticle started; the upload that
		// follows reports 1 of 1 in a toast.
		answerCamera(add, capture);
		waitFor(() -> "上传成功1/1个。".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) add.findViewById(R.id.add_article_subject)).setText("拜访心得：先听后说");
		((EditText) add.findViewById(R.id.add_article_description)).setText("多听客户的需求。");
		add.findViewById(R.id.add_article_btnSave).performClick();
		// A successful save finishes AddArticle; only then is its result handed back so the day
		// list reloads.
		waitFor(add::isFinishing);
		returnTo(day, add);
		ListView list = day.findViewById(LIST);
		waitFor(() -> texts(list, R.id.day_article_item_title).contains("拜访心得：先听后说"));

		Platform platform = openTile(home, "公司平台", Platform.class);
		ListView columns = platform.findViewById(LIST);
		// For admin the column list holds five entries once loaded.
		waitFor(() -> texts(columns, R.id.column_item_text).size() == 5);
		clickRow(columns, R.id.column_item_text, "经验交流");
		ColumnArticle column = openNext(platform, ColumnArticle.class);
		ListView articles = column.findViewById(R.id.column_article_list);
		// The new article is listed first in its column, above the older one.
		waitFor(() -> texts(articles, R.id.day_article_item_title).equals(Arrays.asList("拜访心得：先听后说", "新版客户拜访规范")));

		platform.findViewById(R.id.btnRight).performClick();
		SearchPage search = openNext(platform, SearchPage.class);
		assertEquals(Arrays.asList("拜访心得：先听后说"), search(search, "先听"));
		((LinearLayout) search.findViewById(R.id.refreshList)).getChildAt(0).performClick();
		ArticleDetail detail = openNext(search, ArticleDetail.class);
		waitFor(() -> detail.findViewById(R.id.recyclerView) != null);
		ImageView thumbnail = item(detail.findViewById(R.id.recyclerView), 0).findViewById(R.id.icon);
		// The thumbnail's tag holds the URL of the image as the server stored it; decoding that
		// image must give a width of 64.
		Bitmap stored = BitmapFactory.decodeStream(new URL((String) thumbnail.getTag()).openStream());
		assertEquals(64, stored.getWidth());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photosPickedFromTheGalleryAreUploadedAndOneCanBeDropped() throws Exception {
		openLogin();
		HomePage home = loginToHome("zhangsan", "123456");
		Platform platform = openTile(home, "公司平台", Platform.class);
		ListView columns = platform.findViewById(LIST);
		waitFor(() -> texts(columns, R.id.column_item_text).contains("公司新闻"));
		clickRow(columns, R.id.column_item_text, "公司新闻");
		ColumnArticle column = openNext(platform, ColumnArticle.class);
		column.findViewById(R.id.column_article_btnNew).performClick();
		AddArticle add = openNext(column, AddArticle.class);
		// Opened from a column's new button, AddArticle comes up with that column already filled
		// in.
		assertEquals("公司新闻", text(add, R.id.add_article_column));

		((ViewGroup) add.findViewById(R.id.fileLayout)).findViewById(R.id.btn).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_file_upload_image));
		Intent pick = shadowOf(add).getNextStartedActivity();
		// The gallery choice starts ChoiceImage, whose result the test supplies below.
		assertEquals(ChoiceImage.class.getName(), pick.getComponent().getClassName());
		// The gallery's part: two pictures on the device, picked.
		ArrayList<String> paths = new ArrayList<String>();
		// Writes two 40×30 PNGs, one red and one green, into the cache directory as picked0.png
		// and picked1.png; the index comes from paths.size() before each add.
		for (int color : new int[] { Color.RED, Color.GREEN }) {
			Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			picture.eraseColor(color);
			String path = add.getCacheDir() + "/picked" + paths.size() + ".png";
			try (FileOutputStream out = new FileOutputStream(path)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			paths.add(path);
		}
		// The picked paths go back as a string list under DATA_KEY_0, the key the result is read
		// from; both files are uploaded.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("DATA_KEY_0", paths));
		waitFor(() -> "上传成功2/2个。".equals(ShadowToast.getTextOfLatestToast()));
		RecyclerView files = add.findViewById(R.id.recyclerView);
		assertEquals(2, files.getAdapter().getItemCount());
		// Deleting the second attachment takes effect at once, with no wait, leaving one item.
		item(files, 1).findViewById(R.id.btnDelete).performClick();
		assertEquals(1, files.getAdapter().getItemCount());

		((EditText) add.findViewById(R.id.add_article_subject)).setText("答谢会现场照片");
		add.findViewById(R.id.add_article_btnSave).performClick();
		waitFor(add::isFinishing);
		returnTo(column, add);
		ListView articles = column.findViewById(R.id.column_article_list);
		waitFor(() -> texts(articles, R.id.day_article_item_title).contains("答谢会现场照片"));
		clickRow(articles, R.id.day_article_item_title, "答谢会现场照片");
		ArticleDetail detail = openNext(column, ArticleDetail.class);
		waitFor(() -> detail.findViewById(R.id.recyclerView) != null);
		// The saved article holds only the one remaining attachment, so the dropped photo was not
		// saved with it.
		assertEquals(1, ((RecyclerView) detail.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
	}

	@Test
	public void publishingNeedsASubjectAndAColumnOpenToTheUser() {
		openLogin();
		HomePage home = loginToHome("zhangsan", "123456");
		ArticleDay day = openTile(home, "今日新文", ArticleDay.class);
		day.findViewById(R.id.btnRight).performClick();
		AddArticle add = openNext(day, AddArticle.class);
		((EditText) add.findViewById(R.id.add_article_subject)).setText("一个主题");
		// A subject without a column is refused with a toast.
		add.findViewById(R.id.add_article_btnSave).performClick();
		assertEquals("请输入主题，栏目！", ShadowToast.getTextOfLatestToast());

		pickColumn(add, "通知公告");
		// A column the user may not create in is rejected on picking and not kept, so saving still
		// reports the column as missing.
		assertEquals("所选栏目没有新建权限，请重新选择！", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.add_article_btnSave).performClick();
		assertEquals("请输入主题，栏目！", ShadowToast.getTextOfLatestToast());
		// After both refusals the screen stays open.
		assertFalse(add.isFinishing());
	}

	@Test
	public void searchNeedsTwoCharactersAndAHitOpensTheArticle() {
		openLogin();
		HomePage home = loginToHome("zhangsan", "123456");
		Platform platform = openTile(home, "公司平台", Platform.class);
		platform.findViewById(R.id.btnRight).performClick();
		SearchPage search = openNext(platform, SearchPage.class);
		((EditText) search.findViewById(R.id.keyWords)).setText("客");
		search.findViewById(R.id.btnSearch).performClick();
		assertEquals("请输入两个字以上的关键字！", ShadowToast.getTextOfLatestToast());

		assertEquals(Arrays.asList("新版客户拜访规范", "华东区客户答谢会圆满结束"), search(search, "客户"));
		// A keyword with no hits gives an empty title list.
		assertEquals(new ArrayList<String>(), search(search, "预算"));
		search(search, "拜访规范");
		((LinearLayout) search.findViewById(R.id.refreshList)).getChildAt(0).performClick();
		ArticleDetail detail = openNext(search, ArticleDetail.class);
		assertEquals("T003", detail.getIntent().getStringExtra("DATA_KEY_0"));
		waitFor(() -> "回复0".equals(text(detail, R.id.article_detail_btnReply)));
	}

	/** zhangsan opens the article with this title from 今日新文 and waits for it to load. */
	private ArticleDetail openArticle(String title) {
		openLogin();
		HomePage home = loginToHome("zhangsan", "123456");
		ArticleDay day = openTile(home, "今日新文", ArticleDay.class);
		ListView list = day.findViewById(LIST);
		waitFor(() -> texts(list, R.id.day_article_item_title).contains(title));
		clickRow(list, R.id.day_article_item_title, title);
		ArticleDetail detail = openNext(day, ArticleDetail.class);
		WebView body = detail.findViewById(R.id.article_detail_Description);
		// The body URL is set only after the detail loads, so callers get a screen whose web view
		// already has something to read.
		waitFor(() -> shadowOf(body).getLastLoadedUrl() != null);
		return detail;
	}

	/**
	 * Opens SelectColumn from the form, taps the named column once it is listed, and hands the
	 * picker's result back to the form.
	 */
	private static void pickColumn(AddArticle add, String name) {
		add.findViewById(R.id.add_article_btnColumn).performClick();
		SelectColumn select = openNext(add, SelectColumn.class);
		ListView columns = select.findViewById(R.id.select_column_list);
		waitFor(() -> texts(columns, R.id.simple_item_field1).contains(name));
		clickRow(columns, R.id.simple_item_field1, name);
		returnTo(add, select);
	}

	/** Searches the keyword on the page and gives the titles of the hits. */
	private static List<String> search(SearchPage page, String keyWord) {
		LinearLayout hits = page.findViewById(R.id.refreshList);
		((EditText) page.findViewById(R.id.keyWords)).setText(keyWord);
		// mResult is cleared before the click, so the wait below sees this search's response and
		// not the one before it.
		page.mResult = null;
		page.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> page.mResult != null);
		List<String> titles = new ArrayList<String>();
		// Hits are plain children of the refreshList layout, read in order; no hits gives an empty
		// list.
		for (int i = 0; i < hits.getChildCount(); i++)
			titles.add(text(hits.getChildAt(i), R.id.day_article_item_title));
		return titles;
	}

	/** Hands the finished screen's result back to the screen that started it. */
	private static void returnTo(Activity caller, Activity screen) {
		// The screen's own intent identifies the startActivityForResult call, so the caller
		// receives the matching request code with the screen's result code and data.
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/**
	 * Finds the home grid's ModuleInfo whose name matches; a missing tile fails the test with an
	 * AssertionError instead of returning null.
	 */
	private static ModuleInfo tile(HomePage home, String name) {
		GridView tiles = home.findViewById(R.id.appList);
		for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
			if (name.equals(((ModuleInfo) tiles.getAdapter().getItem(i)).name))
				return (ModuleInfo) tiles.getAdapter().getItem(i);
		}
		throw new AssertionError("no tile " + name);
	}

	/** The text of the view with this id in each row of the list. */
	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		// A list with no adapter yet yields an empty list, so waitFor can poll before loading
		// ends; each row is built anew from the adapter with no convert view.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			texts.add(text(list.getAdapter().getView(i, null, list), id));
		return texts;
	}

	private static void clickRow(ListView list, int id, String text) {
		// The first row whose text matches is clicked; a missing text fails the assertion with
		// that text as the message.
		int i = texts(list, id).indexOf(text);
		assertTrue(text, i >= 0);
		// The click goes through the list's item-click path with a fresh row view and the
		// adapter's own item id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
	}

	private static View item(RecyclerView list, int position) {
		RecyclerView.Adapter adapter = list.getAdapter();
		// Creates and binds a holder directly for this position, so the row can be used without
		// the RecyclerView laying out its children.
		RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
		adapter.bindViewHolder(holder, position);
		return holder.itemView;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Fetches the URL, requires HTTP 200 and returns the body decoded as UTF-8, reading until read
	 * reports end of stream.
	 */
	private static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, conn.getResponseCode());
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
			return out.toString("UTF-8");
		}
	}
}
