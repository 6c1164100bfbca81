/*
 * Robolectric tests that run the sales screen against SalesServer over real HTTP. Each test gets a
 * server on a free port with a fixed today and a sales file in a temporary folder. The tests check
 * the units and values of the four charts, pull-to-refresh and the failure toasts. Each test
 * writes the file, opens the activity, then waits by sleeping and idling the main looper.
 */
package fensaro.wxManager.home.statistic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import fensaro.wxManager.R;
import fensaro.wxManager.util.Constants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.SalesServer;

@RunWith(RobolectricTestRunner.class)
public class SalesFragmentTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Path sales;
	private HttpServer server;
	private String page;

	@Before
	public void startServer() throws Exception {
		sales = folder.getRoot().toPath().resolve("sales.txt");
		// Port 0 lets the system pick a free port, which is read back for SERVER_PATH.
		server = SalesServer.start(0, sales, LocalDate.of(2026, 12, 17));
		// SERVER_PATH is static, so it is reset before every test; this also undoes the page/
		// suffix that one test adds.
		Constants.SERVER_PATH = "http://localhost:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void opensWithTheTrendsOfTheSalesFile() throws Exception {
		write("2025-06-01 150000", "2026-03-15 12344", "2026-12-01 2000", "2026-12-17 250.4");
		Activity activity = open();
		// The day chart stays in 元 for 250.4. The month chart shows 2000 and 250.4 as 2 and 0.25
		// in 千元. The twelve-month chart shows 12344 and 2250.4 as 1.23 and 0.23 in 万元. The years
		// chart shows 150000 and 14594.4 as 1.5 and 0.15 in 十万. So the expected unit follows the
		// largest value, and values are kept to two decimals.
		assertChart(activity, R.id.tv_sales_unit01, "单位：元", R.id.layout_chart_day, 0, 0, 0, 0, 0, 0, 250.4);
		assertChart(activity, R.id.tv_sales_unit02, "单位：千元", R.id.layout_chart_month, 0, 0, 0, 0, 2, 0, 0.25);
		assertChart(activity, R.id.tv_sales_unit03, "单位：万元", R.id.layout_chart_year,
				0, 0, 1.23, 0, 0, 0, 0, 0, 0, 0, 0, 0.23);
		assertChart(activity, R.id.tv_sales_unit04, "单位：十万", R.id.layout_chart_year_slow, 1.5, 0.15);
	}

	@Test
	public void aSeriesSentEmptyLeavesItsChartHidden() throws Exception {
		// With no sales the server still sends seven zero days, but its first year lies past
		// today's, so the years trend has no entries.
		write();
		Activity activity = open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_chart_day).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_chart_year_slow).getVisibility());
	}

	@Test
	public void pullAtTheTopReloadsOnceUntilTheRefreshEnds() throws Exception {
		write("2026-12-17 500");
		Activity activity = open();
		ViewGroup refresh = activity.findViewById(R.id.refresh_sales);
		write("2026-12-17 5000");
		// The unit moves from 元 to 千元 only if this pull reloads the new 5000.
		pull(refresh);
		waitForUnit(activity, "单位：千元");
		assertChart(activity, R.id.tv_sales_unit01, "单位：千元", R.id.layout_chart_day, 0, 0, 0, 0, 0, 0, 5);

		write("2026-12-17 50000");
		// The test expects this pull to do nothing while the refresh begun above has not ended.
		// The 2 seconds of looper time are then expected to end that refresh.
		pull(refresh);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// With the content scrolled down, intercept declines the drag. The sleep gives a load
		// started by mistake time to change the unit.
		refresh.getChildAt(0).scrollTo(0, 100);
		pull(refresh);
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("单位：千元", unit(activity));

		refresh.getChildAt(0).scrollTo(0, 0);
		// Back at the top a pull reloads, and 50000 shows as 5 in 万元.
		pull(refresh);
		waitForUnit(activity, "单位：万元");
		assertChart(activity, R.id.tv_sales_unit01, "单位：万元", R.id.layout_chart_day, 0, 0, 0, 0, 0, 0, 5);
	}

	@Test
	public void failuresEndInAToast() throws Exception {
		// No sales file exists yet, so the server's read fails and it sends its failure message.
		// The app must still toast and close the dialog.
		open();
		assertEquals("网络加载失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		server.createContext("/page/", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// A length of 0 sends a chunked body of any size, here the current page text.
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(page.getBytes());
				exchange.close();
			}
		});
		// Requests now fall under the /page/ context, because HttpServer picks the longest
		// matching path prefix.
		Constants.SERVER_PATH += "page/";
		for (String body : new String[] { "<html>error</html>", "" }) {
			page = body;
			ShadowToast.reset();
			open();
			assertEquals("网络加载失败", ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}

		// With the server stopped the connection itself fails.
		server.stop(0);
		ShadowToast.reset();
		open();
		assertEquals("网络加载失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ShadowToast.reset();
		// Removing the active network must give the other toast and no load.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open();
		assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Starts the launcher activity and runs the main looper until the load ends or a toast shows. */
	static Activity open() throws Exception {
		// setup() runs create, start and resume, so the load begins here.
		Activity activity = Robolectric.buildActivity(SalesActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				// The wait ends once a toast shows or the progress dialog is closed.
				return ShadowToast.getLatestToast() != null || !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return activity;
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// At most 500 rounds of 20 ms, about 10 seconds; the loop ends without failing and leaves
		// the check to the assertions that follow. Each sleep lets the load on other threads
		// progress, and idle() runs what they posted to the main looper.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void waitForUnit(final Activity activity, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return unit(activity).equals(text);
			}
		});
	}

	private void write(String... lines) throws Exception {
		// Files.write replaces the whole file, and no lines leave it empty.
		Files.write(sales, Arrays.asList(lines));
	}

	private static String unit(Activity activity) {
		return ((TextView) activity.findViewById(R.id.tv_sales_unit01)).getText().toString();
	}

	private static void pull(View view) {
		long now = SystemClock.uptimeMillis();
		// The drag runs from y 10 to 300, which is 290 px. That passes the touch slop and passes
		// RefreshableView's 60 dp threshold at densities up to about 4.8.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	private static void assertChart(Activity activity, int unit, String text, int container, double... values) {
		assertEquals(text, ((TextView) activity.findViewById(unit)).getText().toString());
		ViewGroup chart = activity.findViewById(container);
		// Exactly one chart must be in the container after each load.
		assertEquals(1, chart.getChildCount());
		XYSeries series = ((GraphicalView) chart.getChildAt(0)).getDataset().getSeriesAt(0);
		double[] shown = new double[series.getItemCount()];
		for (int i = 0; i < shown.length; i++) {
			shown[i] = series.getY(i);
		}
		// With a tolerance of 1e-9, values must arrive already rounded, e.g. 0.25 rather than
		// 0.2504.
		assertArrayEquals(values, shown, 1e-9);
	}
}
