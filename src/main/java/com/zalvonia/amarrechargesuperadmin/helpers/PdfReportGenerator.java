/*
 * Renders a JSON report into an A4 PDF saved in the app's external cache, returning the file path
 * or null on any failure. generateReport drives the whole layout with one running y baseline: a
 * centered logo and business name, title lines, a summary table, then optional daily and
 * transaction tables. Before each row it checks whether y has passed the break line; if so, it
 * draws the footer, finishes the page and starts another at y = 70. The helpers draw onto the
 * canvas they are given and return the next y. The logo is downloaded synchronously, so the call
 * blocks while it loads.
 */
package com.zalvonia.amarrechargesuperadmin.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import com.zalvonia.amarrechargesuperadmin.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PdfReportGenerator {

    /**
     * Expects reportJson to hold data.business_data and data.summary; data.daily_breakdown and
     * data.transactions are drawn only when present. A missing required object, a bad array entry
     * or a write error throws inside the try, which logs it and returns null, while finally still
     * closes the document. reportTitle appears in the heading with " Report" appended and also
     * starts the file name.
     */
    public static String generateReport(Context context, JSONObject reportJson, String reportTitle, String reportSubTitle) {
        PdfDocument pdfDocument = new PdfDocument();
        PdfDocument.Page page = null;
        try {
            // A4 size in PDF points (1/72 inch); the divider lines end at x = 555, which is 40
            // points in from this width, matching the footer insets.
            int pageWidth = 595;
            int pageHeight = 842;

            // Every later page is started from this same PageInfo, so all pages share its size.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
            page = pdfDocument.startPage(pageInfo);
            Canvas canvas = page.getCanvas();

            Paint titlePaint = new Paint();
            titlePaint.setTextSize(18f);
            titlePaint.setFakeBoldText(true);
            titlePaint.setColor(Color.BLACK);

            Paint subtitlePaint = new Paint();
            subtitlePaint.setTextSize(12f);
            subtitlePaint.setFakeBoldText(true);
            subtitlePaint.setColor(Color.BLACK);


            Paint textPaint = new Paint();
            textPaint.setTextSize(10f);
            textPaint.setColor(Color.BLACK);

            Paint headerPaint = new Paint();
            headerPaint.setTextSize(12f);
            headerPaint.setFakeBoldText(true);
            headerPaint.setColor(Color.BLUE);

            Paint linePaint = new Paint();
            linePaint.setStrokeWidth(1f);
            linePaint.setColor(Color.GRAY);

            // getJSONObject throws when data or business_data is missing, ending the report with a
            // null result; the optString calls below give an empty string for absent fields
            // instead of throwing.
            JSONObject data = reportJson.getJSONObject("data");
            JSONObject businessData = data.getJSONObject("business_data");

            String businessName = businessData.optString("business_name");
            String logoUrl = businessData.optString("logo");

            // Any failure to connect, read or decode, including a malformed URL, yields null here
            // and selects the bundled logo below.
            Bitmap bitmap = getBitmapFromURL(logoUrl);

            Bitmap scaledBitmap;
            if (bitmap != null) {
                int maxSize = 100;
                // Fits the logo inside a 100 x 100 box keeping its aspect ratio: a 400 x 200 logo
                // gives scale = min(0.25, 0.5) = 0.25 and is drawn 100 x 50, while a 50 x 50 logo
                // is scaled up to 100 x 100.
                float scale = Math.min(
                        (float) maxSize / bitmap.getWidth(),
                        (float) maxSize / bitmap.getHeight()
                );
                scaledBitmap = Bitmap.createScaledBitmap(
                        bitmap,
                        (int) (bitmap.getWidth() * scale),
                        (int) (bitmap.getHeight() * scale),
                        true
                );
            } else {
                Bitmap original = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
                // The fallback is stretched to exactly 100 x 100 whatever its own proportions.
                scaledBitmap = Bitmap.createScaledBitmap(original, 100, 100, true);
            }

            int yTop = 30;
            float centerX = pageWidth / 2f;
            float logoWidth = scaledBitmap.getWidth();
            float gap = 10;
            // Example: a 100-wide logo, gap 10 and a 200-wide name give totalWidth 310, so startX
            // = 297.5 - 155 = 142.5.
            float textWidth = titlePaint.measureText(businessName);

            // Total width of logo + gap + text
            float totalWidth = logoWidth + gap + textWidth;

            // Start X so that logo and text are horizontally centered
            float startX = centerX - (totalWidth / 2f);

            // Draw logo
            canvas.drawBitmap(scaledBitmap, startX, yTop, null);

            // Draw vertically centered business name
            float textX = startX + logoWidth + gap;
            // Puts the name's baseline near the logo's vertical middle: for a 100-high logo, 30 +
            // 50 + 9 - 4 = 85.
            float textY = yTop + (scaledBitmap.getHeight() / 2f) + (titlePaint.getTextSize() / 2f) - 4;
            canvas.drawText(businessName, textX, textY, titlePaint);

            // The logo ends at its height + 30, so the report title baseline sits 10 points below
            // it; a 100-high logo puts the title at 140, the subtitle at 160 and the divider at
            // 170.
            int y = scaledBitmap.getHeight() + 40;
            float reportTitleWidth = subtitlePaint.measureText(reportTitle + " Report");
            canvas.drawText(reportTitle + " Report", (pageWidth - reportTitleWidth) / 2, y, subtitlePaint);

            float subtitleWidth = textPaint.measureText(reportSubTitle);
            canvas.drawText(reportSubTitle, (pageWidth - subtitleWidth) / 2, y + 20, textPaint);

            y += 30;
            canvas.drawLine(40, y, 555, y, linePaint);

            JSONObject summary = data.getJSONObject("summary");
            // For a 100-high logo the summary heading lands at 195; each helper returns the next
            // free baseline.
            y += 25;

            y = drawSectionTitle(canvas, pageWidth, y, "Report Summary", subtitlePaint);

            String[][] summaryData = {
                    {"Total Transactions", summary.optString("total_transactions")},
                    {"Total Amount", summary.optString("total_amount") + " BDT"},
                    {"Total Credit", summary.optString("total_credit") + " BDT"},
                    {"Total Debit", summary.optString("total_debit") + " BDT"},
                    {"Opening Balance", summary.optString("opening_balance") + " BDT"},
                    {"Closing Balance", summary.optString("closing_balance") + " BDT"},
                    {"Net Change", summary.optString("net_change") + " BDT"},
                    {"Average Transaction", summary.optString("average_transaction") + " BDT"},
                    {"Failed Transactions", summary.optString("failed_transactions")},
                    {"Failed Transaction Amount", summary.optString("total_failed_amount") + " BDT"}
            };

            // Labels start at x = 50 in the bold paint and values at x = 320; the returned y is 18
            // points below the last summary row.
            y = drawKeyValueTable(canvas, summaryData, 50, 320, y, textPaint, subtitlePaint, linePaint, pageWidth, pageHeight, pdfDocument, pageInfo, businessName);

            // The section header row and its divider take 35 points before the first data row.
            if (data.has("daily_breakdown")) {
                y += 20;
                y = drawSectionTitle(canvas, pageWidth, y, "Daily Breakdown", subtitlePaint);
                canvas.drawText("DATE", 50, y + 10, headerPaint);
                canvas.drawText("CREDIT", 150, y + 10, headerPaint);
                canvas.drawText("DEBIT", 250, y + 10, headerPaint);
                canvas.drawText("TOTAL", 370, y + 10, headerPaint);
                canvas.drawLine(40, y + 20, 555, y + 20, linePaint);
                y += 35;

                JSONArray dailyArray = data.getJSONArray("daily_breakdown");
                for (int i = 0; i < dailyArray.length(); i++) {
                    JSONObject row = dailyArray.getJSONObject(i);

                    // The break line is 50 points above the bottom, leaving room for the footer at
                    // pageHeight - 20; the check runs before a row is drawn, so a row at y = 792
                    // still goes on this page. The new canvas replaces the old one, so all later
                    // drawing, including the final footer, goes to the new page.
                    if (y > pageHeight - 50) {
                        drawFooter(canvas, pageWidth, pageHeight, businessName);
                        pdfDocument.finishPage(page);
                        page = pdfDocument.startPage(pageInfo);
                        canvas = page.getCanvas();
                        y = 70;
                    }

                    // Only the date is reformatted through DateTimeHelper; the amount columns are
                    // drawn exactly as received.
                    canvas.drawText(DateTimeHelper.formatDate(row.optString("date")), 50, y, textPaint);
                    canvas.drawText(row.optString("total_credit"), 150, y, textPaint);
                    canvas.drawText(row.optString("total_debit"), 250, y, textPaint);
                    canvas.drawText(row.optString("total_amount"), 370, y, textPaint);

                    y += 15;
                }
            }

            if (data.has("transactions")) {
                y += 20;
                // The title and column headers go to a fresh page when the first row under them
                // would pass the page-break line.
                if (y + 55 > pageHeight - 50) {
                    drawFooter(canvas, pageWidth, pageHeight, businessName);
                    pdfDocument.finishPage(page);
                    page = pdfDocument.startPage(pageInfo);
                    canvas = page.getCanvas();
                    y = 70;
                }
                y = drawSectionTitle(canvas, pageWidth, y, "Transactions", subtitlePaint);

                canvas.drawText("ID", 50, y + 10, headerPaint);
                canvas.drawText("TYPE", 90, y + 10, headerPaint);
                canvas.drawText("AMOUNT", 155, y + 10, headerPaint);
                canvas.drawText("OLD BALANCE", 230, y + 10, headerPaint);
                canvas.drawText("NEW BALANCE", 330, y + 10, headerPaint);
                canvas.drawText("DATE", 445, y + 10, headerPaint);

                canvas.drawLine(40, y + 20, 555, y + 20, linePaint);
                y += 35;

                JSONArray txArray = data.getJSONArray("transactions");
                for (int i = 0; i < txArray.length(); i++) {
                    // Same break rule as the daily rows; the column headers are not repeated on
                    // continuation pages, whose rows start at y = 70.
                    if (y > pageHeight - 50) {
                        drawFooter(canvas, pageWidth, pageHeight, businessName);
                        pdfDocument.finishPage(page);
                        page = pdfDocument.startPage(pageInfo);
                        canvas = page.getCanvas();
                        y = 70;
                    }

                    JSONObject tx = txArray.getJSONObject(i);
                    canvas.drawText(tx.optString("id"), 50, y, textPaint);
                    canvas.drawText(tx.optString("transaction_type"), 90, y, textPaint);
                    canvas.drawText(tx.optString("amount"), 155, y, textPaint);
                    canvas.drawText(tx.optString("old_balance"), 230, y, textPaint);
                    canvas.drawText(tx.optString("new_balance"), 330, y, textPaint);
                    canvas.drawText(DateTimeHelper.formatDateTime(tx.optString("created_at")), 445, y, textPaint);
                    y += 15;
                }
            }

            // Only the last page's footer is drawn here; every earlier page got its footer when it
            // was broken off.
            drawFooter(canvas, pageWidth, pageHeight, businessName);
            pdfDocument.finishPage(page);
            // Cleared so that finally does not finish this page a second time.
            page = null;

            // The millisecond timestamp keeps repeated exports with the same title from
            // overwriting each other.
            String fileName = reportTitle + "_report_" + System.currentTimeMillis() + ".pdf";
            File file = new File(context.getExternalCacheDir(), fileName);
            // try-with-resources closes the stream even when writeTo throws; the exception still
            // reaches the outer catch, which returns null.
            try (FileOutputStream out = new FileOutputStream(file)) {
                pdfDocument.writeTo(out);
            }

            return file.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // close refuses a document with an open page, so a page left open by a failure is
            // finished first.
            if (page != null) pdfDocument.finishPage(page);
            // Runs on success and failure alike, after the file has been written, releasing the
            // document's resources.
            pdfDocument.close();
        }
    }

    /**
     * Centers the title at baseline y and returns y + 20 for the content below it; a
     * 100-point-wide title on the 595-point page starts at x = 247.5.
     */
    private static int drawSectionTitle(Canvas canvas, int pageWidth, int y, String title, Paint paint) {
        float titleWidth = paint.measureText(title);
        canvas.drawText(title, (pageWidth - titleWidth) / 2, y, paint);
        return y + 20;
    }

    /**
     * Draws each row's first entry at labelX in the bold paint and its second at valueX, advancing
     * 18 points per row and returning the baseline after the last row; every row needs at least
     * two entries.
     */
    private static int drawKeyValueTable(Canvas canvas, String[][] data, int labelX, int valueX, int startY,
                                         Paint textPaint, Paint headerPaint, Paint linePaint, int pageWidth, int pageHeight,
                                         PdfDocument doc, PdfDocument.PageInfo pageInfo, String businessName) {
        int y = startY;
        for (String[] row : data) {
            if (y > pageHeight - 50) {
                drawFooter(canvas, pageWidth, pageHeight, businessName);
                doc.finishPage(doc.startPage(pageInfo));
                y = 70;
            }

            canvas.drawText(row[0], labelX, y, headerPaint);
            canvas.drawText(row[1], valueX, y, textPaint);
            y += 18;
        }
        return y;
    }

    /**
     * Draws the device's current date, taken at drawing time and formatted with the English day,
     * full month name and year pattern, left-aligned at x = 40. The business name is right-aligned
     * to end 40 points from the right edge, and both share a baseline 20 points above the bottom.
     */
    private static void drawFooter(Canvas canvas, int pageWidth, int pageHeight, String businessName) {
        Paint footerPaint = new Paint();
        footerPaint.setTextSize(9f);
        String printDate = "Print Date: " + new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH).format(new Date());
        canvas.drawText(printDate, 40, pageHeight - 20, footerPaint);
        float width = footerPaint.measureText(businessName);
        canvas.drawText(businessName, pageWidth - width - 40, pageHeight - 20, footerPaint);
    }

    /**
     * Downloads on the calling thread. Any exception, including an error status that makes
     * getInputStream throw, is logged and turned into null, and data that BitmapFactory cannot
     * decode also gives null. The connection is disconnected in every case.
     */
    private static Bitmap getBitmapFromURL(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
