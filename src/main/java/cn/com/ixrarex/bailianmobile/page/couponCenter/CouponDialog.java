/*
 * Shows a coupon in a dialog: a title, a use-rule text with an optional effective-time line, and a
 * QR code drawn with ZXing from a string. Setters store their value and, once onCreate has found
 * the views, re-render the affected part at once. Values set before the dialog is first created
 * are applied in onCreate. The rule area sits in a ScrollView capped at 45% of the screen height,
 * and show resets it to the top.
 */
package cn.com.ixrarex.bailianmobile.page.couponCenter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.utils.Displays;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * Description: 优惠劵对话框。
 */
public class CouponDialog extends Dialog {
    // 标题
    private String str_title;
    /**
     * title and use_rule are null until onCreate runs; setTitle checks title and the other setters
     * check use_rule before touching any view.
     */
    private TextView title, use_rule;
    // 二维码
    private ImageView QR_code;
    private LinearLayout layout;
    private ScrollView scrollview;
    private View bottom;
    private String str_QR_code;
    // 使用规则
    private String rule;

    private static final String tag = "CouponDialog";
    //使用时间
    private String time;

    public CouponDialog(Context context) {
        super(context, R.style.selct_sp_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_dialog);
        use_rule = (TextView) findViewById(R.id.use_rule);
        title = (TextView) findViewById(R.id.title);
        ImageButton cancel = (ImageButton) findViewById(R.id.cancel);
        QR_code = (ImageView) findViewById(R.id.QR_code);
        layout = (LinearLayout) findViewById(R.id.layout);
        // 滚动条，当内容过多时用于显示多余内容。
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        bottom = findViewById(R.id.bottom);
        // Applies values stored by the setters before creation. onRuleChange sets the rule text
        // with setText and timeChange appends to it, so the time line must come after the rule or
        // it would be replaced.
        title.setText(str_title);
        QRcodeChange();
        onRuleChange();
        timeChange();
        //点击关闭按钮，优惠劵对话框关闭，不再显示。
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponDialog.this.dismiss();
            }
        });
    }

    /**
     * Appends a bold effective_time label and the time after a blank line to the current rule
     * text; with an empty or null time nothing is added.
     */
    private void timeChange() {
        String title = getContext().getString(R.string.effective_time);
        if (!TextUtils.isEmpty(time)) {
            String str = "<body><strong>" + title + "</strong>" + time + "</body>";
            use_rule.append("\n\n");
            use_rule.append(Html.fromHtml(str));
        }
    }

    // 优惠劵界面。
    private void QRcodeChange() {
        // 如果二维码为空，隐藏二维码图片。修改背景颜色。
        if (TextUtils.isEmpty(str_QR_code)) {
            // Without a code string the image is removed from the layout, and the rule area gets
            // the light grey background and the white bottom drawable.
            QR_code.setVisibility(View.GONE);
            use_rule.setBackgroundColor(Color.parseColor("#f5f5f5"));
            bottom.setBackgroundResource(R.drawable.coupon_dialog_bottom_white);
        } else {
            // 加载完整的优惠劵。
            use_rule.setBackgroundColor(Color.parseColor("#FFE4DFDF"));
            // With a code the darker rule background and the plain coupon_dialog_bottom drawable
            // are used, then the bitmap is generated before the image is shown.
            bottom.setBackgroundResource(R.drawable.coupon_dialog_bottom);
            createQRImage(str_QR_code, QR_code);
            QR_code.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 创建二维码。
     *
     * @param url 二维码的 value。
     * @param img ImageView 对象。
     */
    private void createQRImage(String url, ImageView img) {
        try {
            // The matrix is requested at 130x130 and the bitmap uses the same size, so each matrix
            // cell maps to one pixel.
            final int QR_WIDTH = 130, QR_HEIGHT = 130;
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // The UTF-8 hint lets non-ASCII text in url be encoded.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");//设置二维码数据
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // Row-major ARGB buffer: pixel (x, y) sits at y * 130 + x, so (5, 2) is index 265. Set
            // bits become opaque black and clear bits opaque white.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            //黑白处理
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            //生成二维码图片的格式，使用RGB_565
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.RGB_565);
            // The stride equals the width because the buffer holds rows back to back.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            img.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // On an encode failure the message is logged and the image is hidden rather than left
            // blank.
            Log.e(tag, e.getMessage());
            //可替换其它默认图片
            img.setVisibility(View.GONE);
        }
    }

    /**
     * 获取优惠劵对话框标题。
     */
    public String getTitle() {
        return str_title;
    }

    /**
     * Before onCreate the value only waits here until onCreate applies it; afterwards it is shown
     * immediately.
     */
    public void setTitle(String strtitle) {
        str_title = strtitle;
        if (title != null) {
            title.setText(str_title);
        }
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
        if (use_rule != null) {
            onRuleChange();
        }
    }

    /**
     * 使用规则
     */
    private void onRuleChange() {
        // Builds HTML with a bold use_rule label followed by the rule, or by the no_rule text when
        // rule is empty or null, and replaces the whole TextView content.
        String rule1 = getContext().getString(R.string.use_rule);
        if (!TextUtils.isEmpty(rule)) {
            String Blank_has = "<body><strong>" + rule1 + "</strong>" + rule + "</body>";
            use_rule.setText(Html.fromHtml(Blank_has));
        } else {
            String Blank_no = "<body><strong>" + rule1 + "</strong>" + getContext().getString(R.string.no_rule) + "</body>";
            use_rule.setText(Html.fromHtml(Blank_no));
        }
        // Caps the scroll area. On a 1920-pixel-tall screen, content taller than 864 px fixes the
        // ScrollView at 864 px so the rest scrolls; otherwise the ScrollView wraps its content.
        if (Displays.getViewHight(scrollview) > getContext().getResources().getDisplayMetrics().heightPixels * 0.45) {
            //设置scrollview高度限制
            ViewGroup.LayoutParams layoutParams = scrollview.getLayoutParams();
            layoutParams.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.45);
            scrollview.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = scrollview.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            scrollview.setLayoutParams(layoutParams);
        }
    }

    public String getStr_QR_code() {
        return str_QR_code;
    }

    /**
     * After creation this re-runs QRcodeChange, so clearing the string hides the image and a new
     * string regenerates the bitmap.
     */
    public void setStr_QR_code(String str_QR_code) {
        this.str_QR_code = str_QR_code;
        if (use_rule != null) {
            QRcodeChange();
        }
    }

    public String getTime() {
        return time;
    }

    /**
     * 设置生效时间
     */
    public void setTime(String time) {
        // Each call after creation appends another time line to the current rule text.
        this.time = time;
        if (use_rule != null) {
            timeChange();
        }
    }

    @Override
    public void show() {
        // scrollview is null before the first show triggers onCreate; later shows return the rule
        // area to the top.
        if (scrollview != null) {
            scrollview.scrollTo(0, 0);
        }
        super.show();
    }
}
