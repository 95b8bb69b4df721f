/*
 * Exercises the first tab's barcode flows through Robolectric against a local server. Each test
 * builds StartActivity on tab 0, clicks a scanner button and lets CaptureActivity answer, either
 * by decoding a generated EAN-13 image or through its manual-entry button, then hands the result
 * back to the calling screen. AsyncTasks are held from setUp on, so lookups run only inside
 * AppHost.runTasks or AppHost.open, and every assertion sees a settled screen. photograph and
 * setUp share the medcabinet.scan_image property: setUp clears it so no image path carries over
 * from an earlier test.
 */
package com.norteren.mobile.android.life.medcabinet;

import static com.norteren.mobile.android.life.medcabinet.host.AppHost.open;
import static com.norteren.mobile.android.life.medcabinet.host.AppHost.shadow;
import static com.norteren.mobile.android.life.medcabinet.host.AppHost.started;
import static com.norteren.mobile.android.life.medcabinet.host.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.norteren.mobile.android.life.medcabinet.data.DrugInfo;
import com.norteren.mobile.android.life.medcabinet.host.AppHost;
import com.norteren.mobile.android.life.medcabinet.ui.ManualScannerActivity;
import com.norteren.mobile.android.life.medcabinet.ui.MedDetailsActivity;
import com.norteren.mobile.android.life.medcabinet.ui.MedMultiSearchActivity;
import com.norteren.mobile.android.life.medcabinet.ui.MedSearchResultActivity;
import com.norteren.mobile.android.life.medcabinet.ui.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	/**
	 * The tests assert that KNOWN resolves to NAME and that UNKNOWN finds nothing.
	 */
	private static final String KNOWN = "6901234567014";
	private static final String UNKNOWN = "6901234567991";
	private static final String NAME = "阿莫西林胶囊";

	/**
	 * mTab is the activity inside the tab, not StartActivity; intents it starts may be recorded on
	 * its parent, which is why AppHost.started walks up the parents.
	 */
	private StartActivity mStart;
	private Activity mTab;

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		// Must come before StartActivity is built, so tasks the tab starts while being set up are
		// queued rather than run at once.
		AppHost.holdTasks();
		System.clearProperty("medcabinet.scan_image");
		mStart = Robolectric.buildActivity(StartActivity.class).setup().get();
		mStart.getTabHost().setCurrentTab(0);
		mTab = mStart.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Renders code as black bars on white, writes it to a temporary PNG and stores that file's
	 * path in medcabinet.scan_image.
	 */
	private static void photograph(String code) throws Exception {
		// The matrix is at least 400 by 120 modules, and each module becomes one pixel below.
		BitMatrix m = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 400, 120);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				// A set module is a bar and becomes black (0); an unset module becomes white
				// (0xffffff).
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
			}
		}
		File f = File.createTempFile("scan", ".png");
		f.deleteOnExit();
		ImageIO.write(img, "png", f);
		System.setProperty("medcabinet.scan_image", f.getPath());
	}

	/** Clicks the scanner on screen a, lets the capture screen answer (after click, if any), hands the result back. */
	private void scan(Activity a, int scannerId, Integer click) {
		a.findViewById(scannerId).performClick();
		// This consumes the next recorded start, which must be the scan request; later calls to
		// started see only intents after it.
		Intent scanIntent = started(a);
		assertEquals("com.google.zxing.client.android.SCAN", scanIntent.getAction());
		CaptureActivity capture = open(CaptureActivity.class, scanIntent);
		if (click != null) {
			capture.findViewById(click).performClick();
		}
		// The capture screen must finish on its own after decoding, or after the click, before its
		// result is taken.
		assertTrue(capture.isFinishing());
		// Delivers the capture screen's result code and data to a as if the scan had returned,
		// matched to the request by scanIntent.
		shadow(a).receiveResult(scanIntent, shadow(capture).getResultCode(), shadow(capture).getResultIntent());
		// The result may start a lookup, so it runs here before the caller looks at the next
		// screen.
		AppHost.runTasks();
	}

	@Test
	public void scannedKnownBarcodeOpensDetailsUnknownShowsNoResult() throws Exception {
		photograph(KNOWN);
		scan(mTab, R.id.scanner, null);
		// A known code gives a result screen that finishes itself at once and opens the details
		// screen.
		MedSearchResultActivity result = open(MedSearchResultActivity.class, started(mTab));
		assertTrue(result.isFinishing());
		MedDetailsActivity details = open(MedDetailsActivity.class, started(result));
		assertEquals(NAME, text(details, R.id.name));

		// The same tab scans again; this time the result screen stays and shows a dialog whose
		// text is no_result formatted with the scanned code.
		photograph(UNKNOWN);
		scan(mTab, R.id.scanner, null);
		result = open(MedSearchResultActivity.class, started(mTab));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(result.getString(R.string.no_result, UNKNOWN),
				((TextView) dialog.findViewById(R.id.no_result)).getText().toString());
		assertNull(started(result));
	}

	@Test
	public void manualEntryOpensDetailsOrSaysNoResultAndIgnoresEmptyOrOffline() throws Exception {
		// Clicking manual_scanner on the capture screen leads to a start of ManualScannerActivity,
		// recorded on the tab or its host.
		scan(mTab, R.id.scanner, R.id.manual_scanner);
		Intent manualIntent = started(mTab);
		ManualScannerActivity manual = open(ManualScannerActivity.class, manualIntent);
		EditText box = (EditText) manual.findViewById(R.id.manual_barcode_box);
		View search = manual.findViewById(R.id.search_btn);

		// A blank entry of only spaces must start nothing and leave the screen open.
		box.setText("  ");
		search.performClick();
		AppHost.runTasks();
		assertNull(started(manual));
		assertFalse(manual.isFinishing());

		box.setText(KNOWN);
		search.performClick();
		AppHost.runTasks();
		MedDetailsActivity details = open(MedDetailsActivity.class, started(manual));
		assertEquals(NAME, text(details, R.id.name));
		// When the details screen is reached from the tab's manual entry, its save button stays
		// hidden.
		assertEquals(View.GONE, details.findViewById(R.id.save).getVisibility());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app treat itself as offline; the box still holds KNOWN,
		// so connectivity is the only thing that changes.
		shadowOf(cm).setActiveNetworkInfo(null);
		search.performClick();
		AppHost.runTasks();
		assertEquals(manual.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		assertNull(started(manual));
		assertFalse(manual.isFinishing());
	}

	@Test
	public void manualUnknownCodeSaysSoAndCloses() throws Exception {
		scan(mTab, R.id.scanner, R.id.manual_scanner);
		ManualScannerActivity manual = open(ManualScannerActivity.class, started(mTab));
		((EditText) manual.findViewById(R.id.manual_barcode_box)).setText(UNKNOWN);
		manual.findViewById(R.id.search_btn).performClick();
		AppHost.runTasks();
		// Unlike the tab scan, which shows a dialog, an unknown code entered by hand gives a toast
		// and closes the manual screen without starting anything.
		assertEquals(manual.getString(R.string.manual_no_result, UNKNOWN), ShadowToast.getTextOfLatestToast());
		assertTrue(manual.isFinishing());
		assertNull(started(manual));
	}

	@Test
	public void multiListScanFillsNameAndManualSaveAddsDrug() throws Exception {
		mTab.findViewById(R.id.multi_search).performClick();
		MedMultiSearchActivity multi = open(MedMultiSearchActivity.class, started(mTab));

		photograph(KNOWN);
		// Scanning into the multi-search screen fills its name box with the raw code, not with the
		// drug name.
		scan(multi, R.id.scanner, null);
		assertEquals(KNOWN, text(multi, R.id.med_name));
		// add_drug searches by whatever the box holds, here the code, and the first hit is the
		// drug named NAME.
		multi.findViewById(R.id.add_drug).performClick();
		MedSearchResultActivity byCode = open(MedSearchResultActivity.class, started(multi));
		ListView found = (ListView) byCode.findViewById(R.id.search_drug_result_list);
		assertEquals(NAME, ((DrugInfo) found.getAdapter().getItem(0)).drugName);

		scan(multi, R.id.scanner, R.id.manual_scanner);
		// Saves the drug through the manual-entry and details screens and returns the pick to
		// multi.
		AppHost.manualPick(multi, KNOWN);

		ListView list = (ListView) multi.findViewById(R.id.multi_search_list);
		// One row only: the manual pick added a drug to the list, and the by-code search before it
		// added none.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(NAME, ((TextView) row.findViewById(R.id.drug_name)).getText().toString());
	}
}
