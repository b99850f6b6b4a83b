package cn.com.ixrarex.anfubao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.ixrarex.bailianmobile.R;

public class TestActivity extends Activity {
	private Button submit_btn;
	private EditText input;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testlayout);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		input = (EditText) findViewById(R.id.input);
		submit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("value", input.getText().toString());
				
				// Result code 30 is the one PayPluginEntrance answers with the "value" extra (20
				// carries PayStatue). The typed text is returned under the "value" extra.
				TestActivity.this.setResult(30, it);
				TestActivity.this.finish();
			}
		});
	}
}
