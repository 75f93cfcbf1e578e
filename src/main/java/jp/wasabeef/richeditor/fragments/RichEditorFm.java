/*
 * Runs a rich-text editing screen: starting content handed over through CacheUtil is loaded into a
 * RichEditor web view, a bottom toolbar opens popup panels for formatting, and the edited HTML and
 * plain text go back to RichEditorActivity. onClick toggles at most one panel, then passes every
 * id to setHtmlAttrOnClick to apply formatting. The page script calls HandlerHTML, whose methods
 * hop to the UI thread to sync the formatting fields and icons with the caret, accept or reject
 * edits, and gather OCR text. Voice and OCR text are wrapped by getInsertHTML in markup built from
 * those fields before insertion.
 */
package jp.wasabeef.richeditor.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huaerlala.cu.utils.BarUtils;
import com.huaerlala.cu.utils.ImageUtils;
import com.huaerlala.cu.utils.KeyboardUtils;
import com.huaerlala.cu.utils.ScreenUtils;
import com.huaerlala.ocr.activitys.CameraActivity;
import com.huaerlala.ocr.interfaces.OcrListener;
import com.huaerlala.ocr.utils.OcrUtils;
import com.huaerlala.voice.speech.JsonParser;
import com.huaerlala.voice.views.GoogleVoiceLeftToRightView;
import com.huaerlala.voice.views.GoogleVoiceRightToLeftView;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.interfaces.OnAndroidBug5497WorkaroundLinstener;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.wasabeef.richeditor.R;
import jp.wasabeef.richeditor.activitys.RichEditorActivity;
import jp.wasabeef.richeditor.utils.CacheUtil;
import jp.wasabeef.richeditor.views.RichEditor;

import me.nereo.multi_image_selector.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * mainGroup, inherited from BaseFragment, is cast to RichEditorActivity in several places, so this
 * fragment works only inside that activity.
 */
public class RichEditorFm extends BaseFragment implements View.OnClickListener {

    private static final int REQUEST_CODE_PICK_IMAGE = 101;
    /**
     * Request code for CameraActivity, started from goCamera and matched in onActivityResult to
     * run OCR on mTmpFile.
     */
    private static final int REQUEST_CODE_CAMERA = 102;

    /**
     * Set from the cache in setData() and later from temText whenever resultInnerText accepts an
     * edit; getResultData returns it, and an over-length edit is rolled back to it.
     */
    private String htmlContent;//html间传递的html值
    /**
     * Overwritten by resultInnerText with the page's plain text; getResultData clears htmlContent
     * when this is empty.
     */
    private String blockText;//html间传递的getInnerText值
    /**
     * Last HTML reported by onTextChange; copied into htmlContent only once resultInnerText
     * accepts its length.
     */
    private String temText;//编辑器内容改变时的值
    /**
     * Both are filled from setData(Object...) and returned unchanged in the result intent;
     * position is sent as a String, addOrUpdate as an int.
     */
    private int addOrUpdate;
    private int position;
    private EditText utilEt;
    private RichEditor editor;

    private String path;
    private ImageButton defaultIbt;//正常字体

    private TextView selectAllLayoutTv;
    private ImageButton boldIbt;//加粗
    private ImageButton italicIbt;//倾斜
    private SimpleDraweeView colorSdv;
    private LinearLayout textColorOriginLl;//橙色字体
    private LinearLayout textColorYellowLl;//黄色字体
    private LinearLayout textColorGreenLl;//绿色字体
    private LinearLayout textColorBlueLl;//蓝色字体
    private LinearLayout textColorblueDeepLl;//深蓝字体
    private LinearLayout textColorBrownLl;//褐色字体
    private LinearLayout textColorBrownDeepLl;//深褐色字体
    private LinearLayout textColorredLl;//红色字体
    private LinearLayout textColorPurpleLl;//紫色字体
    private LinearLayout textColorBlackLl;//黑色字体
    private LinearLayout textColorgary59Ll;//深灰色字体
    private LinearLayout textColorgary89Ll;//灰色字体
    private LinearLayout textColorGarycaLl;//浅灰色字体
    private LinearLayout textColorF0Ll;//淡灰色字体

    private ImageButton textSizeAddIbt;//文字大小增加
    private ImageButton textSizeMinusIbt;//文字大小减小

    /**
     * Stays null until resultParams matches the caret colour against the palette and stores its
     * hex string; the color buttons change the editor and swatch but not this field. getInsertHTML
     * adds a color attribute only when it is non-empty.
     */
    private String textColor;//文字颜色（颜色解析字符串）
    /**
     * HTML font size level used by the editor and by getInsertHTML, held in 1..7 by the size
     * buttons and replaced by any fontSize token that resultParams reads.
     */
    private int textSize = 2;//文字大小（解析数字）
    /**
     * Static, so the alignment is shared by every instance of this fragment and is still set when
     * a new one starts; resultParams overwrites it on each caret report.
     */
    private static int textAlign = RichEditorFm.TEXT_ALIGN_LEFT;//文字对齐方式
    /**
     * These codes double as the values resultParams assigns from the justifyLeft, justifyCenter
     * and justifyRight tokens.
     */
    private static final int TEXT_ALIGN_LEFT = 0;
    private static final int TEXT_ALIGN_CENTER = 1;
    private static final int TEXT_ALIGN_Right = 2;

    /**
     * The style codes act as two bits: 1 is bold, 2 is italic, 3 is both, so the bold button flips
     * the first bit and the italic button flips the second.
     */
    private static final int TEXT_STYLE_DEFAULT = 0;
    private static final int TEXT_STYLE_BOLD = 1;
    private static final int TEXT_STYLE_ITALIC = 2;
    private static final int TEXT_STYLE_BOLD_AND_ITALIC = 3;

    /**
     * Static like textAlign; getInsertHTML reads it to decide which of the b and i tags to wrap
     * inserted text in.
     */
    private static int textStyle = TEXT_STYLE_DEFAULT;//文字各种格式（加粗、倾斜）
    private RelativeLayout stampEditTextVoiceRl;
    private RelativeLayout stampEditTextRecognitionRl;
    private RelativeLayout stampEditTextSelectAllRl;
    private RelativeLayout stampEditTextStyleRl;
    private RelativeLayout stampEditTextSizeRl;
    private RelativeLayout stampEditTextAlignRl;
    private RelativeLayout stampEditTextColorRl;
    private ImageButton voiceIbt;
    private ImageButton textRecognitionIbt;
    private ImageButton selectAllIbt;
    private ImageButton styleIbt;
    private ImageButton sizeIbt;
    private ImageButton alignIbt;
    private ImageView editorSelectHtmlAttrPointerIv;
    private RelativeLayout select;
    private LinearLayout selectHtmlAttrLl;
    private RelativeLayout textSelectAllLayoutRl;
    private RelativeLayout textStyleLayoutRl;
    private RelativeLayout textSizeLayoutRl;
    private RelativeLayout textAlignLayoutRl;
    private RelativeLayout textColorLayoutRl;
    private ImageButton alignLeftIbt;
    private ImageButton alignCenterIbt;
    private ImageButton alignRightIbt;

    /**
     * Main-thread handler used only to delay focusing a blank editor.
     */
    private Handler mHandler = new Handler();
    /**
     * Maps a view id, as a decimal string, to a left margin in pixels computed once by
     * setViewPosition; setPointerPosition reads the entry for a toolbar button to place the
     * pointer arrow.
     */
    private Map<String, Integer> editorSelectHtmlAttrPointerMap = new HashMap<>();
    private GestureDetector gestureDetector;
    private RelativeLayout voiceRl;
    private GoogleVoiceLeftToRightView voiceLeftGvv;
    private GoogleVoiceRightToLeftView voiceRightGvv;
    private SpeechRecognizer mIat;//语音
    /**
     * Keyed by the result's sn field, so segments join in first-arrival order and a repeated sn
     * replaces its text in place; voiceInput clears it before each session.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<>();
    /**
     * These three flags start false and turn true when content is loaded or the user changes that
     * attribute; resultParams updates the matching toolbar icon only when its flag is set, and
     * select-all focuses the editor only when all three are set.
     */
    private boolean  isOperatedTextStyle = false;
    private boolean  isOperatedTextAlign = false;
    private boolean  isOperatedTextColor = false;
    /**
     * Collects the decoded OCR pieces arriving through decodeURIs; ocrSuccess resets it to empty
     * before sending a new batch.
     */
    private String picText;

    @Override
    protected int initLayoutId() {
        return R.layout.rich_editor;
    }

    @Override
    protected void initView(View v) {
        setTitle(v.findViewById(R.id.title_tv), getString(R.string.add_text));

        editor = (RichEditor) v.findViewById(R.id.editor);
        // The page's script reaches HandlerHTML only under the name androidTourWay, so this name
        // must match what the script calls.
        editor.addJavascriptInterface(new HandlerHTML(mainGroup), "androidTourWay");//与js交互时用到的方法，在js里直接调用的
        editor.setEditorHeight(100);
        editor.setEditorFontSize(14);
        editor.setEditorFontColor(Color.BLACK);
        editor.setPadding(10, 10, 10, 10);
        // Applies the starting size level 2 so typed text matches the textSize that getInsertHTML
        // later uses.
        editor.setFontSize(textSize);
        voiceRl = (RelativeLayout) v.findViewById(R.id.voice_rl);
        voiceLeftGvv = (GoogleVoiceLeftToRightView) v.findViewById(R.id.voice_left_to_right_gvv);
        voiceRightGvv = (GoogleVoiceRightToLeftView) v.findViewById(R.id.voice_right_to_left_gvv);
        // One recognizer per fragment, reused by every voiceInput session; these parameters set
        // language zh_cn and a mandarin accent.
        mIat = SpeechRecognizer.createRecognizer(mainGroup, null);
        mIat.setParameter("domain", "iat");
        mIat.setParameter("language", "zh_cn");
        mIat.setParameter("accent", "mandarin ");
        // Fed from the editor's touch listener set in setData, so vertical scrolls and single taps
        // close any open panel.
        gestureDetector = new GestureDetector(mainGroup, onGestureListener);

        selectHtmlAttrLl = (LinearLayout) v.findViewById(R.id.select_html_attr_ll);
        stampEditTextVoiceRl = (RelativeLayout) v.findViewById(R.id.stamp_edit_text_voice_rl);
        stampEditTextRecognitionRl = (RelativeLayout) v.findViewById(R.id.stamp_edit_text_recognition_rl);
        stampEditTextSelectAllRl = (RelativeLayout) v.findViewById(R.id.stamp_edit_text_select_all_rl);
        stampEditTextStyleRl = (RelativeLayout) v.findViewById(R.id.stamp_edit_text_style_rl);
        stampEditTextSizeRl = (RelativeLayout) v.findViewById(R.id.stamp_edit_text_size_rl);
        stampEditTextAlignRl = (RelativeLayout) v.findViewById(R.id.stamp_edit_text_align_rl);
        stampEditTextColorRl = (RelativeLayout) v.findViewById(R.id.stamp_edit_text_color_rl);

        voiceIbt = (ImageButton) v.findViewById(R.id.stamp_edit_text_voice_ibt);
        textRecognitionIbt = (ImageButton) v.findViewById(R.id.stamp_edit_text_recognition_ibt);
        selectAllIbt = (ImageButton) v.findViewById(R.id.stamp_edit_text_select_all_ibt);
        styleIbt = (ImageButton) v.findViewById(R.id.stamp_edit_text_style_ibt);
        sizeIbt = (ImageButton) v.findViewById(R.id.stamp_edit_text_size_ibt);
        alignIbt = (ImageButton) v.findViewById(R.id.stamp_edit_text_align_ibt);
        colorSdv = (SimpleDraweeView) v.findViewById(R.id.stamp_edit_text_color_sdv);
        editorSelectHtmlAttrPointerIv = (ImageView) v.findViewById(R.id.editor_select_html_attr_pointer_iv);

        textSelectAllLayoutRl = (RelativeLayout) v.findViewById(R.id.rich_editor_select_all_layout_rl);
        selectAllLayoutTv = (TextView) v.findViewById(R.id.rich_editor_select_all_layout_tv);
        textStyleLayoutRl = (RelativeLayout) v.findViewById(R.id.rich_editor_text_style_layout_rl);
        boldIbt = (ImageButton) v.findViewById(R.id.bold_ibt);
        defaultIbt = (ImageButton) v.findViewById(R.id.default_ibt);
        italicIbt = (ImageButton) v.findViewById(R.id.italic_ibt);
        textSizeLayoutRl = (RelativeLayout) v.findViewById(R.id.rich_editor_text_size_layout_rl);
        textAlignLayoutRl = (RelativeLayout) v.findViewById(R.id.rich_editor_text_align_layout_rl);
        textColorLayoutRl = (RelativeLayout) v.findViewById(R.id.rich_editor_text_color_layout_rl);
        textSizeAddIbt = (ImageButton) v.findViewById(R.id.text_size_add_ibt);
        textSizeMinusIbt = (ImageButton) v.findViewById(R.id.text_size_minus_ibt);
        alignLeftIbt = (ImageButton) v.findViewById(R.id.stamp_edit_text_align_left_ibt);
        alignCenterIbt = (ImageButton) v.findViewById(R.id.stamp_edit_text_align_center_ibt);
        alignRightIbt = (ImageButton) v.findViewById(R.id.stamp_edit_text_align_right_ibt);
        textColorredLl = (LinearLayout) v.findViewById(R.id.text_color_red_ll);
        textColorOriginLl = (LinearLayout) v.findViewById(R.id.text_color_origin_ll);
        textColorYellowLl = (LinearLayout) v.findViewById(R.id.text_color_yellow_ll);
        textColorGreenLl = (LinearLayout) v.findViewById(R.id.text_color_green_ll);
        textColorBlueLl = (LinearLayout) v.findViewById(R.id.text_color_blue_ll);
        textColorblueDeepLl = (LinearLayout) v.findViewById(R.id.text_color_blue_deep_ll);
        textColorPurpleLl = (LinearLayout) v.findViewById(R.id.text_color_purple_ll);
        textColorBrownLl = (LinearLayout) v.findViewById(R.id.text_color_brown_ll);
        textColorBrownDeepLl = (LinearLayout) v.findViewById(R.id.text_color_brown_deep_ll);
        textColorBlackLl = (LinearLayout) v.findViewById(R.id.text_color_black_ll);
        textColorgary59Ll = (LinearLayout) v.findViewById(R.id.text_color_gary59_ll);
        textColorgary89Ll = (LinearLayout) v.findViewById(R.id.text_color_gary89_ll);
        textColorGarycaLl = (LinearLayout) v.findViewById(R.id.text_color_garyca_ll);
        textColorF0Ll = (LinearLayout) v.findViewById(R.id.text_color_f0_ll);
        utilEt = (EditText) v.findViewById(R.id.util_et);
        // Only these five toolbar buttons get a popup and a pointer entry; voice and recognition
        // have none, and setPointerPosition is never called for them.
        setViewPosition(stampEditTextSelectAllRl, textSelectAllLayoutRl);
        setViewPosition(stampEditTextStyleRl, textStyleLayoutRl);
        setViewPosition(stampEditTextSizeRl, textSizeLayoutRl);
        setViewPosition(stampEditTextAlignRl, textAlignLayoutRl);
        setViewPosition(stampEditTextColorRl, textColorLayoutRl);
        select = (RelativeLayout) v.findViewById(R.id.select_ll);
        ((RichEditorActivity) mainGroup).androidBug5497Workaround.setOnAndroidBug5497WorkaroundLinstener(new OnAndroidBug5497WorkaroundLinstener() {
            @Override
            public void onChangeListener(final int h, int totalHeight) {
                int height = BarUtils.getActionBarHeight(mainGroup);
                if(height == h){
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) select.getLayoutParams();
                    // Margin is 0 when h exceeds a fifth of totalHeight, otherwise 48 dp: with h
                    // 150 and totalHeight 600, 150 > 120 gives 0; with totalHeight 1000, 150 <=
                    // 200 gives 48 dp.
                    if(h > totalHeight/5){
                        layoutParams.setMargins(0, 0, 0, 0);
                    }else{
                        layoutParams.setMargins(0, 0, 0, ScreenUtils.dip2px(mainGroup, 48));
                    }
                    select.setLayoutParams(layoutParams);
                }
            }
        });
    }

    @Override
    protected void initEvent(View v) {
        v.findViewById(R.id.common_back).setOnClickListener(this);
        v.findViewById(R.id.common_menu).setOnClickListener(this);
        v.findViewById(R.id.done_tv).setOnClickListener(this);
        editor.setOnClickListener(this);
        stampEditTextVoiceRl.setOnClickListener(this);
        stampEditTextRecognitionRl.setOnClickListener(this);
        stampEditTextSelectAllRl.setOnClickListener(this);
        stampEditTextStyleRl.setOnClickListener(this);
        stampEditTextSizeRl.setOnClickListener(this);
        stampEditTextAlignRl.setOnClickListener(this);
        stampEditTextColorRl.setOnClickListener(this);

        textSelectAllLayoutRl.setOnClickListener(this);
        selectAllLayoutTv.setOnClickListener(this);
        textSizeAddIbt.setOnClickListener(this);
        textSizeMinusIbt.setOnClickListener(this);
        boldIbt.setOnClickListener(this);
        defaultIbt.setOnClickListener(this);
        italicIbt.setOnClickListener(this);
        alignRightIbt.setOnClickListener(this);
        alignLeftIbt.setOnClickListener(this);
        alignCenterIbt.setOnClickListener(this);
        textColorredLl.setOnClickListener(this);
        textColorOriginLl.setOnClickListener(this);
        textColorYellowLl.setOnClickListener(this);
        textColorGreenLl.setOnClickListener(this);
        textColorBlueLl.setOnClickListener(this);
        textColorblueDeepLl.setOnClickListener(this);
        textColorPurpleLl.setOnClickListener(this);
        textColorBrownLl.setOnClickListener(this);
        textColorBrownDeepLl.setOnClickListener(this);
        textColorBlackLl.setOnClickListener(this);
        textColorgary59Ll.setOnClickListener(this);
        textColorgary89Ll.setOnClickListener(this);
        textColorGarycaLl.setOnClickListener(this);
        textColorF0Ll.setOnClickListener(this);

        // An empty document is replaced with a left-aligned block holding a br so the caret has a
        // line to sit in. The value of getInnerText is not used here; blockText only changes in
        // resultInnerText, which copies temText into htmlContent.
        editor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                if (StringUtils.isEmpty(text)) {
                    editor.setHtml("<div style='text-align: left;'> <br> </div>");
                }
                editor.getInnerText();
                temText = text;
            }
        });

    }

    /**
     * Returning false from both callbacks leaves the touch unconsumed, so the editor still scrolls
     * and places the caret while the panels close.
     */
    private GestureDetector.OnGestureListener onGestureListener = new
            GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // Any vertical difference at all, even one pixel, counts; a purely horizontal
                    // drag leaves the panels open.
                    if (Math.abs(e1.getY() - e2.getY()) > 0) {//上下滑动
                        hideAllView();
                    }
                    return false;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {//单击事件
                    hideAllView();
                    return false;
                }
            };


    @Override
    protected void setData() {
        if (null != mainGroup) {//从缓存读取前一个界面传递过来的内容
            htmlContent = CacheUtil.getStampHtmlTextData(mainGroup);
            blockText = CacheUtil.getStampBlockTextData(mainGroup);

            CacheUtil.setStampHtmlTextDataToNull(mainGroup);
            CacheUtil.setStampBlockTextToNull(mainGroup);
        }

        editor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        if (!StringUtils.isEmpty(htmlContent)) {
            editor.setHtml(htmlContent);
            isOperatedTextStyle = true;
            isOperatedTextAlign = true;
            isOperatedTextColor = true;

        } else if (!StringUtils.isEmpty(blockText)) {
            editor.setHtml(blockText);
            isOperatedTextStyle = true;
            isOperatedTextAlign = true;
            isOperatedTextColor = true;
        } else {
            // Blank document: left alignment is set before the placeholder block, the keyboard is
            // forced up through utilEt, and editor focus follows 500 ms later via mHandler.
            editor.setAlignLeft();//文字居左
            editor.setHtml("<div style='text-align: left;'> <br> </div>");
            KeyboardUtils.setInputMethod(mainGroup, utilEt, true);//强制显示键盘
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editor.focusEditor();
                }
            }, 500);
        }
    }

    @Override
    public void setData(Object... params) {
        super.setData(params);
        position = (int) params[0];
        addOrUpdate = (int) params[1];
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_back) {
            KeyboardUtils.setHideInputMethod(mainGroup);//强制隐藏键盘
            mainGroup.finish();
        } else if (id == R.id.done_tv) {
            // Done ends a voice session by hand and puts the formatting toolbar back.
            mIat.stopListening();
            voiceRl.setVisibility(View.GONE);
            selectHtmlAttrLl.setVisibility(View.VISIBLE);
        } else if (id == R.id.common_menu) {
            getResultData();

        } else if (id == R.id.stamp_edit_text_voice_rl) {
            // The permission check is asynchronous, so the voice panel toggles only after the
            // request returns.
            preVoiceInput();
        } else if (id == R.id.stamp_edit_text_recognition_rl) {
            // Panels close at once, while goCamera runs later and only if both permissions are
            // granted.
            preGoCamera();
            hideAllView();
        } else if (id == R.id.stamp_edit_text_select_all_rl) {
            if (textSelectAllLayoutRl.getVisibility() == View.VISIBLE) {
                hideAllView();
            } else {
                hideAllView();
                setPointerPosition(v);
                textSelectAllLayoutRl.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.stamp_edit_text_style_rl) {
            if (textStyleLayoutRl.getVisibility() == View.VISIBLE) {
                hideAllView();
            } else {
                hideAllView();
                setPointerPosition(v);
                textStyleLayoutRl.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.stamp_edit_text_size_rl) {
            if (textSizeLayoutRl.getVisibility() == View.VISIBLE) {
                hideAllView();
            } else {
                hideAllView();
                setPointerPosition(v);
                textSizeLayoutRl.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.stamp_edit_text_align_rl) {
            if (textAlignLayoutRl.getVisibility() == View.VISIBLE) {
                hideAllView();
            } else {
                hideAllView();
                setPointerPosition(v);
                textAlignLayoutRl.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.stamp_edit_text_color_rl) {
            if (textColorLayoutRl.getVisibility() == View.VISIBLE) {
                hideAllView();
            } else {
                hideAllView();
                setPointerPosition(v);
                textColorLayoutRl.setVisibility(View.VISIBLE);
            }
        }
        setHtmlAttrOnClick(id);
    }

    /**
     * Applies the clicked panel item to the editor and mirrors it in the fields and toolbar icons
     * that getInsertHTML and resultParams use; ids that match no branch do nothing.
     */
    private void setHtmlAttrOnClick(int id) {
        if (id == R.id.rich_editor_select_all_layout_tv) {
            // Focus is requested only when all three flags are set, before selecting all.
            if(isOperatedTextColor && isOperatedTextStyle && isOperatedTextAlign){
                editor.focusEditor();
            }
            editor.selectAll();
            hideAllView();
        } else if (id == R.id.bold_ibt) {
            // Bold flips the first bit of textStyle: 0 to 1, 1 to 0, 2 to 3, 3 to 2;
            // editor.setBold() is called in every case.
            if (textStyle == TEXT_STYLE_DEFAULT) {//默认字体
                textStyle = TEXT_STYLE_BOLD;
                styleIbt.setImageResource(R.mipmap.stamp_edit_text_bold_selected);
            } else if (textStyle == TEXT_STYLE_BOLD) {//加粗字体
                textStyle = TEXT_STYLE_DEFAULT;
                styleIbt.setImageResource(R.mipmap.stamp_edit_text_default_selected);
            } else if (textStyle == TEXT_STYLE_ITALIC) {//倾斜
                textStyle = TEXT_STYLE_BOLD_AND_ITALIC;
                styleIbt.setImageResource(R.mipmap.stamp_edit_text_bold_and_italic_selected);
            } else if (textStyle == TEXT_STYLE_BOLD_AND_ITALIC) {
                textStyle = TEXT_STYLE_ITALIC;
                styleIbt.setImageResource(R.mipmap.stamp_edit_text_italic_selected);
            }
            editor.setBold();//加粗
            isOperatedTextStyle = true;
        } else if (id == R.id.default_ibt) {
            // Every branch lands on TEXT_STYLE_DEFAULT with the default icon; clearTextStyle then
            // clears formatting in the editor.
            if (textStyle == TEXT_STYLE_DEFAULT) {//默认字体
                textStyle = TEXT_STYLE_DEFAULT;
                styleIbt.setImageResource(R.mipmap.stamp_edit_text_default_selected);
            } else if (textStyle == TEXT_STYLE_BOLD) {//加粗字体
                textStyle = TEXT_STYLE_DEFAULT;
                styleIbt.setImageResource(R.mipmap.stamp_edit_text_default_selected);
            } else if (textStyle == TEXT_STYLE_ITALIC) {//倾斜
                textStyle = TEXT_STYLE_DEFAULT;
                styleIbt.setImageResource(R.mipmap.stamp_edit_text_default_selected);
            } else if (textStyle == TEXT_STYLE_BOLD_AND_ITALIC) {
                textStyle = TEXT_STYLE_DEFAULT;
                styleIbt.setImageResource(R.mipmap.stamp_edit_text_default_selected);
            }
            editor.clearTextStyle();//正常
            isOperatedTextStyle = true;
        } else if (id == R.id.italic_ibt) {
            // Italic flips the second bit of textStyle: 0 to 2, 1 to 3, 2 to 0, 3 to 1.
            if (textStyle == TEXT_STYLE_DEFAULT) {
                textStyle = TEXT_STYLE_ITALIC;
                styleIbt.setImageResource(R.mipmap.stamp_edit_text_italic_selected);
            } else if (textStyle == TEXT_STYLE_BOLD) {
                textStyle = TEXT_STYLE_BOLD_AND_ITALIC;
                styleIbt.setImageResource(R.mipmap.stamp_edit_text_bold_and_italic_selected);
            } else if (textStyle == TEXT_STYLE_ITALIC) {
                textStyle = TEXT_STYLE_DEFAULT;
                styleIbt.setImageResource(R.mipmap.stamp_edit_text_default_selected);
            } else if (textStyle == TEXT_STYLE_BOLD_AND_ITALIC) {
                textStyle = TEXT_STYLE_BOLD;
                styleIbt.setImageResource(R.mipmap.stamp_edit_text_bold_selected);
            }
            editor.setItalic();
            isOperatedTextStyle = true;
        } else if (id == R.id.text_size_add_ibt) {
            // Clamped to 7: from 6 the level becomes 7 and is applied without a refresh; from 7 it
            // would be 8, so it is set back to 7.
            textSize = textSize + 1;
            if (textSize >= 7) {
                editor.setFontSize(7);
                textSize = 7;
            } else {
                editor.setFontSize(textSize);
                editor.refresh();
            }
        } else if (id == R.id.text_size_minus_ibt) {
            // Clamped to 1: from 2 the level becomes 1 and is applied with a refresh; from 1 it
            // would be 0, so 1 is reapplied.
            textSize = textSize - 1;
            if (textSize <= 0) {
                editor.setFontSize(1);
                textSize = 1;
            } else {
                editor.setFontSize(textSize);
                editor.refresh();
            }
        } else if (id == R.id.stamp_edit_text_align_left_ibt) {
            // Left always sets left, while center and right toggle: pressing the active one again
            // returns to left, so center then center gives left, and right then center gives
            // center.
            textAlign = TEXT_ALIGN_LEFT;
            editor.setAlignLeft();// 文字左对齐
            alignIbt.setImageResource(R.mipmap.stamp_edit_text_align_left_selected);
            isOperatedTextAlign = true;
        } else if (id == R.id.stamp_edit_text_align_center_ibt) {
            if (textAlign == TEXT_ALIGN_LEFT) {
                textAlign = TEXT_ALIGN_CENTER;
                editor.setAlignCenter();// 文字居中
                alignIbt.setImageResource(R.mipmap.stamp_edit_align_text_center_selected);
            } else if (textAlign == TEXT_ALIGN_CENTER) {
                textAlign = TEXT_ALIGN_LEFT;
                editor.setAlignLeft();// 文字左对齐
                alignIbt.setImageResource(R.mipmap.stamp_edit_text_align_left_selected);
            } else if (textAlign == TEXT_ALIGN_Right) {
                textAlign = TEXT_ALIGN_CENTER;
                editor.setAlignCenter();// 文字居中
                alignIbt.setImageResource(R.mipmap.stamp_edit_align_text_center_selected);
            }
            isOperatedTextAlign = true;
        } else if (id == R.id.stamp_edit_text_align_right_ibt) {
            if (textAlign == TEXT_ALIGN_LEFT) {
                textAlign = TEXT_ALIGN_Right;
                editor.setAlignRight();// 文字右对齐
                alignIbt.setImageResource(R.mipmap.stamp_edit_text_align_right_selected);
            } else if (textAlign == TEXT_ALIGN_CENTER) {
                textAlign = TEXT_ALIGN_Right;
                editor.setAlignRight();// 文字右对齐
                alignIbt.setImageResource(R.mipmap.stamp_edit_text_align_right_selected);
            } else if (textAlign == TEXT_ALIGN_Right) {
                textAlign = TEXT_ALIGN_LEFT;
                editor.setAlignLeft();// 文字左对齐
                alignIbt.setImageResource(R.mipmap.stamp_edit_text_align_left_selected);
            }
            isOperatedTextAlign = true;
        } else if (id == R.id.text_color_red_ll) {
            // Each color item sets the editor's text color and repaints the colorSdv swatch with
            // the same resource, then marks color as changed; textColor is not set here, only in
            // resultParams.
            editor.setTextColor(mainGroup.getResources().getColor(R.color.red_e70012));
            setColor(colorSdv, getResources().getDrawable(R.color.red_e70012));
            isOperatedTextColor = true;
        } else if (id == R.id.text_color_origin_ll) {//橙色字体
            editor.setTextColor(mainGroup.getResources().getColor(R.color.origin_f39900));
            setColor(colorSdv, getResources().getDrawable(R.color.origin_f39900));
            isOperatedTextColor = true;
        } else if (id == R.id.text_color_yellow_ll) {
            editor.setTextColor(mainGroup.getResources().getColor(R.color.yellow_f7ef14));
            setColor(colorSdv, getResources().getDrawable(R.color.yellow_f7ef14));
            isOperatedTextColor = true;
        } else if (id == R.id.text_color_green_ll) {
            editor.setTextColor(mainGroup.getResources().getColor(R.color.green_22ad38));
            setColor(colorSdv, getResources().getDrawable(R.color.green_22ad38));
            isOperatedTextColor = true;
        } else if (id == R.id.text_color_blue_ll) {
            editor.setTextColor(mainGroup.getResources().getColor(R.color.blue_03a1e9));
            setColor(colorSdv, getResources().getDrawable(R.color.blue_03a1e9));
            isOperatedTextColor = true;
        } else if (id == R.id.text_color_blue_deep_ll) {
            editor.setTextColor(getResources().getColor(R.color.blue_181c62));
            setColor(colorSdv, getResources().getDrawable(R.color.blue_181c62));
            isOperatedTextColor = true;
        } else if (id == R.id.text_color_purple_ll) {
            editor.setTextColor(getResources().getColor(R.color.purple_930883));
            setColor(colorSdv, getResources().getDrawable(R.color.purple_930883));
            isOperatedTextColor = true;
        } else if (id == R.id.text_color_brown_ll) {
            editor.setTextColor(getResources().getColor(R.color.brown_956034));
            setColor(colorSdv, getResources().getDrawable(R.color.brown_956034));
            isOperatedTextColor = true;
        } else if (id == R.id.text_color_brown_deep_ll) {
            editor.setTextColor(getResources().getColor(R.color.brown_6a3806));
            setColor(colorSdv, getResources().getDrawable(R.color.brown_6a3806));
            isOperatedTextColor = true;
        } else if (id == R.id.text_color_black_ll) {
            editor.setTextColor(getResources().getColor(R.color.black));
            setColor(colorSdv, getResources().getDrawable(R.color.black));
            isOperatedTextColor = true;
        } else if (id == R.id.text_color_gary59_ll) {
            editor.setTextColor(getResources().getColor(R.color.gray_595858));
            setColor(colorSdv, getResources().getDrawable(R.color.gray_595858));
            isOperatedTextColor = true;
        } else if (id == R.id.text_color_gary89_ll) {
            editor.setTextColor(getResources().getColor(R.color.gray_89));
            setColor(colorSdv, getResources().getDrawable(R.color.gray_89));
            isOperatedTextColor = true;
        } else if (id == R.id.text_color_garyca_ll) {
            editor.setTextColor(getResources().getColor(R.color.gray_cacacb));
            setColor(colorSdv, getResources().getDrawable(R.color.gray_cacacb));
            isOperatedTextColor = true;
        } else if (id == R.id.text_color_f0_ll) {
            setColor(colorSdv, getResources().getDrawable(R.color.gray_f0f0f0));
            editor.setTextColor(getResources().getColor(R.color.gray_f0f0f0));
            isOperatedTextColor = true;
        }
    }

    /**
     * 初始化颜色item
     */
    private void setColor(SimpleDraweeView view, Drawable drawable) {
        // Builds a fresh hierarchy on each call with the drawable as background, corners rounded
        // by 5 dp and a 300 ms fade, replacing whatever the swatch showed.
        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(getResources());

        GenericDraweeHierarchy hierarchy = builder
                .setFadeDuration(300)
                .setRoundingParams(RoundingParams.fromCornersRadius(ScreenUtils.dip2px(mainGroup, 5)))
                .setBackground(drawable)
                .build();

        view.setHierarchy(hierarchy);
    }

    /**
     * 获取结果数据
     */
    private void getResultData() {
        // When the plain text is empty the HTML is cleared too, so markup with no text comes back
        // as an empty string.
        if (StringUtils.isEmpty(blockText)) {
            htmlContent = "";
        }
        Intent intent = new Intent();
        intent.putExtra("htmlContent", htmlContent);
        intent.putExtra("blockText", blockText);
        // position is turned into a String with + "", so the receiver must read it with
        // getStringExtra, while addOrUpdate stays an int.
        intent.putExtra("position", position + "");
        intent.putExtra("addOrUpdate", addOrUpdate);
        ((RichEditorActivity) mainGroup).setResultData(intent);
    }

    public void preVoiceInput() {
        // Requests RECORD_AUDIO; on grant the voice panel toggles, stopping the recognizer if
        // open, otherwise closing popups, hiding the toolbar and starting voiceInput. On denial a
        // dialog offers the app's settings page; autoDismiss(false) means each button dismisses
        // the dialog itself.
        RxPermissions rxPermissions = new RxPermissions(mainGroup);
        rxPermissions
                .request(Manifest.permission.RECORD_AUDIO)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            if (voiceRl.getVisibility() == View.VISIBLE) {
                                //停止录音
                                mIat.stopListening();
                                voiceRl.setVisibility(View.GONE);
                                selectHtmlAttrLl.setVisibility(View.VISIBLE);
                            } else {
                                hideAllView();
                                voiceRl.setVisibility(View.VISIBLE);
                                selectHtmlAttrLl.setVisibility(View.GONE);
                                voiceInput();
                            }
                        } else {
                            new MaterialDialog.Builder(mainGroup)
                                    .title(R.string.set_permissions)
                                    .content(R.string.set_get_voice_permissions_content)
                                    .positiveText(R.string.go_setting)
                                    .negativeText(android.R.string.cancel)
                                    .positiveColorRes(R.color.dark_gray)
                                    .negativeColorRes(R.color.dark_gray)
                                    .autoDismiss(false)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            mainGroup.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mainGroup.getPackageName(), null)));
                                            dialog.dismiss();
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors from the permission request are only printed; the screen state
                        // does not change.
                        throwable.printStackTrace();
                    }
                }, new Action0() {
                    @Override
                    public void call() {

                    }
                });
    }

    public void preGoCamera() {
        // Needs both CAMERA and READ_EXTERNAL_STORAGE; RxPermissions emits a single true only when
        // every requested permission is granted, and goCamera runs only then.
        RxPermissions rxPermissions = new RxPermissions(mainGroup);
        rxPermissions
                .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            goCamera();
                        } else {
                            new MaterialDialog.Builder(mainGroup)
                                    .title(R.string.set_permissions)
                                    .content(R.string.set_get_camera_permissions_content)
                                    .positiveText(R.string.go_setting)
                                    .negativeText(android.R.string.cancel)
                                    .positiveColorRes(R.color.dark_gray)
                                    .negativeColorRes(R.color.dark_gray)
                                    .autoDismiss(false)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            mainGroup.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mainGroup.getPackageName(), null)));
                                            dialog.dismiss();
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }, new Action0() {
                    @Override
                    public void call() {

                    }
                });
    }

    /**
     * Closes the pointer and all five popups; the voice panel and toolbar are left as they are.
     */
    private void hideAllView() {
        editorSelectHtmlAttrPointerIv.setVisibility(View.GONE);
        textSelectAllLayoutRl.setVisibility(View.GONE);
        textStyleLayoutRl.setVisibility(View.GONE);
        textSizeLayoutRl.setVisibility(View.GONE);
        textAlignLayoutRl.setVisibility(View.GONE);
        textColorLayoutRl.setVisibility(View.GONE);
    }

    private int getViewRight(View view) {
        return view.getRight();
    }

    private int getViewWidth(View view) {
        return view.getMeasuredWidth();
    }

    /**
     * Treats the toolbar as seven equal slots of screen width / 7; pointerRight is the right edge
     * of the button's slot, and both the popup and the 13 dp pointer are centred on the slot
     * centre. With width 1080 and 3 px per dp, the style button has slot 154, pointerRight 616,
     * popup 378 px, left margin 616 - 77 - 189 = 350 and pointer margin 616 - 77 - 19 = 520.
     */
    private void setViewPosition(View view, RelativeLayout childview) {
        int childviewLeftMargin = 0;
        int childviewWidth = 0;
        int pointerRight = 0;
        // Uses the full display width, so the slot math holds only while the toolbar spans the
        // screen in seven equal buttons.
        int screeWidth = mainGroup.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int buttonWidth = screeWidth / 7;
        if (view.getId() == R.id.stamp_edit_text_select_all_rl) {
            pointerRight = buttonWidth * 3;
            childviewWidth = ScreenUtils.dip2px(mainGroup, 42);
        } else if (view.getId() == R.id.stamp_edit_text_style_rl) {
            pointerRight = buttonWidth * 4;
            childviewWidth = ScreenUtils.dip2px(mainGroup, 126);
        } else if (view.getId() == R.id.stamp_edit_text_size_rl) {
            pointerRight = buttonWidth * 5;
            childviewWidth = ScreenUtils.dip2px(mainGroup, 84);
        } else if (view.getId() == R.id.stamp_edit_text_align_rl) {
            pointerRight = buttonWidth * 6;
            childviewWidth = ScreenUtils.dip2px(mainGroup, 126);
        } else if (view.getId() == R.id.stamp_edit_text_color_rl) {
            pointerRight = buttonWidth * 7;
            childviewWidth = ScreenUtils.dip2px(mainGroup, 234);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) childview.getLayoutParams();
        childviewLeftMargin = pointerRight - (buttonWidth / 2) - (childviewWidth / 2);
        int pointRightMargin = pointerRight - (buttonWidth / 2) - (ScreenUtils.dip2px(mainGroup, 13) / 2);

        // Stored under the toolbar button's id, the key setPointerPosition looks up on click.
        editorSelectHtmlAttrPointerMap.put("" + view.getId(), pointRightMargin);
        // Only the color button, in slot 7, passes this test; its 234 dp panel is instead placed
        // 330 dp left of the slot's right edge, e.g. 1078 - 990 = 88 px at 3 px per dp, and that
        // margin is also stored under the panel's own id.
        if (pointerRight > buttonWidth * 6) {//最右侧按钮的弹出布局按右边界对齐
            childviewLeftMargin = pointerRight - ScreenUtils.dip2px(mainGroup, 330);
            editorSelectHtmlAttrPointerMap.put("" + childview.getId(), childviewLeftMargin);
        }
        layoutParams.setMargins(childviewLeftMargin, 0, 0, 0);
        childview.setLayoutParams(layoutParams);
    }

    /**
     * Must follow setViewPosition for this view: a missing map entry makes get return null, and
     * unboxing it into an int throws NullPointerException. The 5 dp bottom margin is fixed.
     */
    private void setPointerPosition(View view) {
        editorSelectHtmlAttrPointerIv.setVisibility(View.VISIBLE);
        int leftMargin = editorSelectHtmlAttrPointerMap.get("" + view.getId());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) editorSelectHtmlAttrPointerIv.getLayoutParams();
        layoutParams.setMargins(leftMargin, 0, 0, ScreenUtils.dip2px(mainGroup, 5));
        editorSelectHtmlAttrPointerIv.setLayoutParams(layoutParams);
    }

    /**
     * The ACTION_IMAGE_CAPTURE check only gates the launch; the activity started is
     * CameraActivity, given a new temp file path and contentType general. If the file cannot be
     * created, nothing starts and no message is shown.
     */
    public void goCamera() {
        mainGroup.currFragmentTag = "RichEditorFm";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(mainGroup.getPackageManager()) != null) {
            try {
                mTmpFile = FileUtils.createTmpFile(mainGroup);
            } catch (IOException e) {
                e.printStackTrace();
            }
            intent = new Intent(mainGroup, CameraActivity.class);
            if (null != mTmpFile && mTmpFile.exists()) {
                intent.putExtra("outputFilePath", mTmpFile.toString());
                intent.putExtra("contentType", "general");
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            }
        } else {
            ToastUtils.showToast(mainGroup, getString(R.string.msg_no_camera));
        }
    }

    /**
     * Set by goCamera and read in onActivityResult for the camera result, so it must hold the same
     * file until the camera returns.
     */
    private File mTmpFile;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK) {//图片库选图
            Uri uriImg = data.getData();
            String pathImg = ImageUtils.getRealPathFromURI(mainGroup, uriImg);
            showProgressDialog("");
            getImageText(pathImg);
        }
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {//相机拍照
            showProgressDialog("");
            getImageText(mTmpFile.getAbsolutePath());
        }
    }

    /**
     * Runs OCR on the file; on success each character is sent to the page through
     * editor.deComponent, followed by line-break and end markers. decodeURIs appends pieces to
     * picText and inserts them when a piece carries the end marker sent last here. The image file
     * is deleted after success and after error.
     */
    private void getImageText(final String path) {
        OcrUtils.get(mainGroup, path)
                .setFilePath(path)
                .setOcrListener(new OcrListener() {
                    @Override
                    public void ocrSuccess(String resultSb) {
                        // Cleared before sending so this batch does not append to text left from
                        // an earlier recognition.
                        picText = "";
                        String base = "" + resultSb;
                        if (!StringUtils.isEmpty(base)) {
                            // Newlines are turned into "&#13" and the text is split on it, so a
                            // literal "&#13" in the recognized text also counts as a line break.
                            // Trailing empty lines are dropped by split.
                            base = base.replaceAll("\n", "&#13");
                            String[] ar = base.split("&#13");

                            // Each character is sent on its own. When there is more than one line,
                            // a "&#13" break follows every line, the last one included. For
                            // "ab\ncd" the sequence is a, b, &#13, c, d, &#13, then "&end;". A
                            // single line such as "ab", or "ab\n", gets no break.
                            for (int i = 0; i < ar.length; i++) {
                                if(!StringUtils.isEmpty(ar[i])){
                                    for (int j = 0; j < ar[i].length(); j++) {
                                        editor.deComponent("" + ar[i].charAt(j));
                                    }
                                }
                                if (ar.length != 1) {
                                    editor.deComponent("&#13");
                                }
                            }

                            editor.deComponent("&end;");
                        } else {
                            // Empty OCR text ends the run here with the no-text message; nothing
                            // is sent to the page.
                            cancelProgressDialog();
                            ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.no_text));
                        }

                        // The image is deleted right after sending, even though insertion finishes
                        // later in decodeURIs.
                        com.huaerlala.cu.utils.FileUtils.deleteFileByFilePath(path);
                    }

                    @Override
                    public void ocrError(String msg) {
                        cancelProgressDialog();
                        ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.no_text));
                        picText = "";
                        com.huaerlala.cu.utils.FileUtils.deleteFileByFilePath(path);
                    }
                })
                .exec();
    }

    /**
     * Each session starts with an empty result map so text from the previous dictation is not
     * inserted again.
     */
    private void voiceInput() {
        //语音输入
        mIatResults.clear();
        mIat.startListening(mRecoListener);
    }

    /**
     * Volume levels drive both waveform views, end of speech hides the voice panel and restores
     * the toolbar, and each result goes through printResult.
     */
    private RecognizerListener mRecoListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            voiceLeftGvv.setVolume(volume);
            voiceRightGvv.setVolume(volume);
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
            selectHtmlAttrLl.setVisibility(View.VISIBLE);
            voiceRl.setVisibility(View.GONE);
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            printResult(results, isLast);
        }

        @Override
        public void onError(SpeechError error) {
            // The error description is computed but not shown, and the voice panel stays as it
            // was.
            error.getPlainDescription(true);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Parses the segment text and its sn from the same JSON. The map is re-joined on each call but
     * inserted only when isLast is true. If the JSON fails to parse, sn stays null and the text is
     * stored under a null key, which HashMap allows. Example: sn 1 gives "hello ", sn 2 gives
     * "world", final text "hello world".
     */
    private void printResult(RecognizerResult results, boolean isLast) {
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        if (isLast) {
            // The whole text is HTML-escaped before wrapping, so characters such as < and & from
            // speech are inserted as text.
            String buffer = getInsertHTML(TextUtils.htmlEncode(resultBuffer.toString()));
            editor.insertHtml(buffer);
        }
    }

    /**
     * Wraps text in a div with the current alignment, a font tag with size and, if set, color, and
     * b and i tags for textStyle; empty input yields an empty string. Example: center, textColor
     * #e70012, size 3, bold, "hi" gives <div style= "text-align: center;"><font color=#e70012
     * size=3><b>hi</b></font></div>.
     */
    private String getInsertHTML(String str) {
        StringBuffer buffer = new StringBuffer();
        if (!StringUtils.isEmpty(str)) {
            if (textAlign == TEXT_ALIGN_LEFT) {
                buffer.append("<div style = \"text-align: left;\">");//文字对齐
            } else if (textAlign == TEXT_ALIGN_CENTER) {
                buffer.append("<div style= \"text-align: center;\">");//文字居中
            } else {
                buffer.append("<div style= \"text-align: right;\">");// 文字右对齐
            }

            if (!StringUtils.isEmpty(textColor)) {
                buffer.append("<font color=" + textColor);//修正字体颜色;
                buffer.append(" size=" + textSize + ">");//修正字体大小
            } else {
                buffer.append("<font size=" + textSize + ">");//修正字体大小
            }

            if (textStyle != TEXT_STYLE_DEFAULT) {
                if (textStyle == TEXT_STYLE_BOLD) {
                    buffer.append("<b>");
                } else if (textStyle == TEXT_STYLE_ITALIC) {
                    buffer.append("<i>");
                } else if (textStyle == TEXT_STYLE_BOLD_AND_ITALIC) {
                    buffer.append("<b><i>");
                }
            }
            buffer.append(str);
            if (textStyle != TEXT_STYLE_DEFAULT) {
                if (textStyle == TEXT_STYLE_BOLD) {
                    buffer.append("</b>");
                } else if (textStyle == TEXT_STYLE_ITALIC) {
                    buffer.append("</i>");
                } else if (textStyle == TEXT_STYLE_BOLD_AND_ITALIC) {
                    buffer.append("</b></i>");
                }
            }
            buffer.append("</font>");
            buffer.append("</div>");
        }

        return buffer.toString();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppFragmentManager.getAppManager().removeFragment(RichEditorFm.class);
    }

    final class HandlerHTML {

        private Context context;
        private String dataJson;

        public HandlerHTML(Context c) {
            context = c;
        }

        @JavascriptInterface    //与js交互时用到的方法，在js里直接调用的
        public void resultParams(final String htmlAttr) {//加粗，倾斜等属性
            mainGroup.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String[] tokens = htmlAttr.split("#");

                    int tempTextSize = textSize;
                    int fontType = TEXT_STYLE_DEFAULT;//0正常，1加粗，2倾斜，3加粗加倾斜
                    int wayOfJustify = TEXT_ALIGN_LEFT;//0默认，1居中，2居右
                    int tempTextColor = 0;
                    for (int i = 0; i < tokens.length; i++) {
                        if ("bold".equals(tokens[i])) {
                            if (fontType == TEXT_STYLE_DEFAULT) {
                                fontType = TEXT_STYLE_BOLD;
                            } else if (fontType == TEXT_STYLE_ITALIC) {
                                fontType = TEXT_STYLE_BOLD_AND_ITALIC;
                            }
                        } else if ("italic".equals(tokens[i])) {
                            if (fontType == TEXT_STYLE_DEFAULT) {
                                fontType = TEXT_STYLE_ITALIC;
                            } else if (fontType == TEXT_STYLE_BOLD) {
                                fontType = TEXT_STYLE_BOLD_AND_ITALIC;
                            }
                        } else if ("justifyLeft".equals(tokens[i])) {
                            wayOfJustify = TEXT_ALIGN_LEFT;
                        } else if ("justifyCenter".equals(tokens[i])) {
                            wayOfJustify = TEXT_ALIGN_CENTER;
                        } else if ("justifyRight".equals(tokens[i])) {
                            wayOfJustify = TEXT_ALIGN_Right;
                        } else if (tokens[i].contains("fontSize")) {
                            String[] sizeParts = tokens[i].split(",");
                            tempTextSize = Integer.parseInt(sizeParts[1]);
                        } else if (tokens[i].contains("rgb")) {
                            // Strips rgb, parentheses and spaces, then splits on commas; at least
                            // three integer parts are needed.
                            String htmlRGB = tokens[i].replace("rgb", "");
                            htmlRGB = htmlRGB.replace("(", "");
                            htmlRGB = htmlRGB.replace(")", "");
                            htmlRGB = htmlRGB.replace(" ", "");
                            String[] rgb = htmlRGB.split(",");
                            String r = rgb[0];
                            String g = rgb[1];
                            String b = rgb[2];

                            tempTextColor = Color.rgb(Integer.parseInt(r), Integer.parseInt(g), Integer.parseInt(b));
                        }
                    }

                    // Icons follow the caret only once the matching flag is set; the fields at the
                    // end are updated either way.
                    if(isOperatedTextStyle){
                        //是否操作过文字格式
                        if (fontType == TEXT_STYLE_DEFAULT) {
                            styleIbt.setImageResource(R.mipmap.stamp_edit_text_default_selected);
                        } else if (fontType == TEXT_STYLE_BOLD) {
                            styleIbt.setImageResource(R.mipmap.stamp_edit_text_bold_selected);
                        } else if (fontType == TEXT_STYLE_ITALIC) {
                            styleIbt.setImageResource(R.mipmap.stamp_edit_text_italic_selected);
                        } else if (fontType == TEXT_STYLE_BOLD_AND_ITALIC) {
                            styleIbt.setImageResource(R.mipmap.stamp_edit_text_bold_and_italic_selected);
                        }
                    }

                    if(isOperatedTextAlign){
                        if (wayOfJustify == TEXT_ALIGN_LEFT) {
                            alignIbt.setImageResource(R.mipmap.stamp_edit_text_align_left_selected);
                        } else if (wayOfJustify == TEXT_ALIGN_CENTER) {
                            alignIbt.setImageResource(R.mipmap.stamp_edit_align_text_center_selected);
                        } else if (wayOfJustify == TEXT_ALIGN_Right) {
                            alignIbt.setImageResource(R.mipmap.stamp_edit_text_align_right_selected);
                        }
                    }

                    // Exact int match against the fourteen palette colors; a color outside the
                    // palette leaves both the swatch and textColor as they were.
                    if(isOperatedTextColor){
                        if (tempTextColor == mainGroup.getResources().getColor(R.color.red_e70012)) {
                            setColor(colorSdv, getResources().getDrawable(R.color.red_e70012));
                            textColor = "#e70012";
                        } else if (tempTextColor == mainGroup.getResources().getColor(R.color.origin_f39900)) {
                            setColor(colorSdv, getResources().getDrawable(R.color.origin_f39900));
                            textColor = "#f39900";
                        } else if (tempTextColor == mainGroup.getResources().getColor(R.color.yellow_f7ef14)) {
                            setColor(colorSdv, getResources().getDrawable(R.color.yellow_f7ef14));
                            textColor = "#f7ef14";
                        } else if (tempTextColor == mainGroup.getResources().getColor(R.color.green_22ad38)) {
                            setColor(colorSdv, getResources().getDrawable(R.color.green_22ad38));
                            textColor = "#22ad38";
                        } else if (tempTextColor == mainGroup.getResources().getColor(R.color.blue_03a1e9)) {
                            setColor(colorSdv, getResources().getDrawable(R.color.blue_03a1e9));
                            textColor = "#03a1e9";
                        } else if (tempTextColor == mainGroup.getResources().getColor(R.color.blue_181c62)) {
                            setColor(colorSdv, getResources().getDrawable(R.color.blue_181c62));
                            textColor = "#181c62";
                        } else if (tempTextColor == mainGroup.getResources().getColor(R.color.purple_930883)) {
                            setColor(colorSdv, getResources().getDrawable(R.color.purple_930883));
                            textColor = "#930883";
                        } else if (tempTextColor == mainGroup.getResources().getColor(R.color.brown_956034)) {
                            setColor(colorSdv, getResources().getDrawable(R.color.brown_956034));
                            textColor = "#956034";
                        } else if (tempTextColor == mainGroup.getResources().getColor(R.color.brown_6a3806)) {
                            setColor(colorSdv, getResources().getDrawable(R.color.brown_6a3806));
                            textColor = "#6a3806";
                        } else if (tempTextColor == mainGroup.getResources().getColor(R.color.black)) {
                            setColor(colorSdv, getResources().getDrawable(R.color.black));
                            textColor = "#000000";
                        } else if (tempTextColor == mainGroup.getResources().getColor(R.color.gray_595858)) {
                            setColor(colorSdv, getResources().getDrawable(R.color.gray_595858));
                            textColor = "#595858";
                        } else if (tempTextColor == mainGroup.getResources().getColor(R.color.gray_89)) {
                            setColor(colorSdv, getResources().getDrawable(R.color.gray_89));
                            textColor = "#898989";
                        } else if (tempTextColor == mainGroup.getResources().getColor(R.color.gray_cacacb)) {
                            setColor(colorSdv, getResources().getDrawable(R.color.gray_cacacb));
                            textColor = "#cacacb";
                        } else if (tempTextColor == mainGroup.getResources().getColor(R.color.gray_f0f0f0)) {
                            setColor(colorSdv, getResources().getDrawable(R.color.gray_f0f0f0));
                            textColor = "#f0f0f0";
                        }
                    }

                    // These always take the caret's values, so the next voice or OCR insertion
                    // uses the formatting at the caret.
                    textAlign = wayOfJustify;
                    textStyle = fontType;
                    textSize = tempTextSize;
                }
            });

        }

        @JavascriptInterface    //与js交互时用到的方法，在js里直接调用的
        public void resultInnerText(final String innerText) {//获取纯文字（可以判断字符是否超过5000个）
            mainGroup.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (innerText.length() > 5000) {//超过5000不保存
                        ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.max_length_5000));
                        editor.setHtml(htmlContent);
                        editor.focusEditor();
                    } else {
                        blockText = innerText;
                        htmlContent = temText;
                    }
                }
            });
        }

        @JavascriptInterface    //与js交互时用到的方法，在js里直接调用的
        public void keyUp() {
            mainGroup.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideAllView();
                }
            });
        }

        @JavascriptInterface    //与js交互时用到的方法，在js里直接调用的
        public void decodeURIs(final String content) {
            mainGroup.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String text = content;
                    String regex = "%(?![0-9a-fA-F]{2})";
                    text = text.replaceAll(regex, "%25");
                    String decodeText = "";
                    try {
                        decodeText = URLDecoder.decode(text, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    // The exact marker "&#13" becomes a line break. Every other piece except the
                    // end marker is HTML-escaped, so characters such as "<" or "&" go in as text,
                    // not markup.
                    if(decodeText.equals("&#13")){
                        decodeText = "<br>";
                    } else if (!decodeText.contains("&end;")) {
                        decodeText = TextUtils.htmlEncode(decodeText);
                    }
                    // The end marker triggers a single insertion: everything gathered is wrapped
                    // by getInsertHTML with the current formatting, inserted, and the progress
                    // dialog closed. picText is kept until the next ocrSuccess resets it.
                    if(decodeText.contains("&end;")){
                        picText =  getInsertHTML(picText);
                        editor.insertHtml(picText);
                        cancelProgressDialog();
                    }else{
                        // Pieces before the end marker accumulate in arrival order.
                        picText = picText + decodeText;
                    }
                }
            });
        }

    }

}
