/*
 * Shows a crash report built from a Throwable passed in the starting intent, lets the user email
 * it through a chooser, and then restarts the app. onCreate turns the exception and device data
 * into reportText, which both the preview and sendReport use. Returning from the chooser, or
 * pressing back, leads to restartApp.
 */
package com.solsavex.common.uncaughtEx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvavo.videoeditor.R;
import app.common.core.report.ReportInfo;
import app.util.AppUtils;
import app.util.FileUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class UncaughtExceptionActivity extends AppCompatActivity {

    public Class<?> homeActivity;
    public ReportInfo reportInfo;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 5 is the request code that sendReport passes. The result code is ignored, so a sent and
        // a cancelled email both restart the app.
        if (5 == requestCode) {
            restartApp();
        }
    }

    @Override
    public void onBackPressed() {
        restartApp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.uncaught_exception_activity);
        homeActivity = (Class<?>) getIntent().getSerializableExtra("homeActivityExtra");

        emailAddress = getIntent().getStringExtra("emailAddressToExtra");
        // Falls back to a fixed address when the starting intent carries none.
        if(emailAddress == null) {
            emailAddress = "crash-reports@mail.example";
        }

        Intent intent = getIntent();

        try {
            // A missing or non-Throwable extra throws here; the catch below then calls restartApp.
            Throwable t = (Throwable) intent.getSerializableExtra("exceptionKey");
            reportInfo = ReportInfo.create(getApplicationContext());

            t.getClass().getCanonicalName();
            t.getMessage();
            StringWriter writer = new StringWriter();
            t.printStackTrace(new PrintWriter(writer));
            reportInfo.stackTrace = writer.toString();

            // Memory figures are byte counts divided by 1048576 with integer division, so
            // 268435456 bytes prints as 256.
            reportText = "Trace: \n" + reportInfo.stackTrace +
                    "\nApp version: "+ reportInfo.appVersion +
                    "\nAndroid version: " + reportInfo.androidVersion+
                    "\nModel: " + reportInfo.deviceModel+
                    "\n"+"MaxMem: "+Runtime.getRuntime().maxMemory()/ 1048576L+
                    "\n"+"Heap: "+Runtime.getRuntime().totalMemory()/ 1048576L+
                    "\n"+"Free: "+Runtime.getRuntime().freeMemory()/ 1048576L
                    +"\n" +"PhoneStorage: " +FileUtils.getFreeSpaceMb(this)
                    +"\n" + "SDcardAvailable: "+Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                    +"\n" + "SDcard: "+ getSDCardSpaceMb();
        }catch (Exception ex) {
            restartApp();
        }

        ((TextView)findViewById(R.id.preview_txt)).setText(reportText);

        final View previewContainer = findViewById(R.id.preview_container);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               sendReport();
            }
        });

        findViewById(R.id.bug_ic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE rather than GONE keeps the preview's space in the layout while it is
                // hidden.
                previewContainer.setVisibility(previewContainer.getVisibility()==View.VISIBLE?View.INVISIBLE:View.VISIBLE);
            }
        });
    }

    /**
     * Returns free external storage in megabytes, or -1 if StatFs or anything else throws.
     */
    private long getSDCardSpaceMb() {
        long freeSpaceSDcardSize = -1;
        try {
            final int freeSDcardBlocks;
            final int blockSize;
            StatFs freeSDcardStats = new StatFs(
                                                      Environment.getExternalStorageDirectory().getPath());
            blockSize   = freeSDcardStats.getBlockSize();
            freeSDcardBlocks = freeSDcardStats.getAvailableBlocks();

            // Both factors are widened to long before multiplying. For example, 4096 times 1000000
            // is 4096000000, past the int maximum, and divided by 1048576 it gives 3906.
            freeSpaceSDcardSize = (((long) blockSize * (long) freeSDcardBlocks) / 1048576l);
        }catch(Exception e) {
            freeSpaceSDcardSize = -1;
        }

        return freeSpaceSDcardSize;
    }

    public String reportText;
    public String emailAddress;
    private void sendReport() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL,  new String[] { emailAddress });
        intent.putExtra(Intent.EXTRA_SUBJECT, "Bug Detected");
        intent.putExtra(Intent.EXTRA_TEXT, reportText);

        // Request code 5 links the chooser's return to onActivityResult.
        startActivityForResult(Intent.createChooser(intent,
                getString(R.string.gen_choose_email_client)), 5);
    }

    /**
     * Tries AppUtils.restartApp first, falls back to restartAppWithAlarm if that throws, and ends
     * the process with exit status 2 if both fail.
     */
    public final void restartApp() {
        try {
            AppUtils.restartApp(UncaughtExceptionActivity.this,homeActivity);
        }catch (Exception ex) {
            try {
                AppUtils.restartAppWithAlarm(UncaughtExceptionActivity.this,homeActivity);
            }catch (Exception e){
                System.exit(2);
            }
        }
    }
}
