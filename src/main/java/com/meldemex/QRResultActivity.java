/*
 * Shows the text passed in the "result" extra and copies that same extra to the clipboard when the
 * button is tapped.
 */
package com.meldemex;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.Button;

public class QRResultActivity extends BaseActivity {

    private TextView resultText;
    private Button copyButton;

    @Override
    protected View createContentView() {
        return getLayoutInflater().inflate(R.layout.activity_qr_result, null);
    }

    @Override
    protected void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("二维码扫描结果");
        resultText = (TextView) findViewById(R.id.textview);
        copyButton = (Button) findViewById(R.id.button);
        // Without the extra, the text view keeps its layout default.
        if (getIntent().hasExtra("result")){
            resultText.setText(getIntent().getStringExtra("result"));
        }
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the extra again on each tap. getStringExtra returns null when it is
                // absent, and the toast is shown either way.
                copyToClipboard(getIntent().getStringExtra("result"));
                Toast.makeText(QRResultActivity.this,"内容已复制到剪贴板",Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
