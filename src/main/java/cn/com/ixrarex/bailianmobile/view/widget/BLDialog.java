/*
 * Builds a dialog from the bl_dialog layout: the Builder collects title, message, button texts and
 * listeners, and create() sets the layout, fills the two text views and wires each button through
 * bind. The setters may be called in any order before create(), and later setter calls have no
 * effect on an already created dialog.
 */
package cn.com.ixrarex.bailianmobile.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;

/**
 * 百联风格的提示对话框: 标题、内容、确定和取消按钮, 由 Builder 创建.
 */
public class BLDialog extends Dialog {

	public BLDialog(Context context) {
		super(context, R.style.BLDialog);
	}

	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The resource-id overloads resolve the string at once through the builder's context and
		 * delegate to the String setter, so both forms end up in the same field.
		 */
		public Builder setTitle(int title) {
			return setTitle(context.getString(title));
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(context.getString(message));
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(text), listener);
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		/**
		 * The id is resolved to text immediately, and a non-null text is what makes create() show
		 * this button.
		 */
		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			this.negativeText = context.getString(text);
			this.negativeListener = listener;
			return this;
		}

		public BLDialog create() {
			final BLDialog dialog = new BLDialog(context);
			dialog.setContentView(R.layout.bl_dialog);
			((TextView) dialog.findViewById(R.id.title)).setText(title);
			((TextView) dialog.findViewById(R.id.message)).setText(message);
			// Each button carries its matching DialogInterface constant, so one shared listener
			// can tell which button was pressed from its which argument.
			bind(dialog, (Button) dialog.findViewById(R.id.positiveButton), positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			bind(dialog, (Button) dialog.findViewById(R.id.negativeButton), negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private static void bind(final BLDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A null text means no setter was called for this button, so it is hidden with GONE,
			// which also frees its space, and no click handler is attached.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a listener, closing is left to it, so the dialog stays open unless the
					// listener dismisses it; without one, a click just dismisses.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
