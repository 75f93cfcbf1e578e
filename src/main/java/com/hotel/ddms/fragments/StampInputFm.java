/*
 * Lets the user edit a piece of stamp text, with optional voice dictation through the iFlytek
 * SpeechRecognizer. The caller passes the initial text, a position and an add-or-update code
 * through setData(args); setData() puts the text in the field and shows the keyboard. A text
 * watcher caps the text at 1000 characters and mirrors it into inputText. A global layout listener
 * sizes the field to the space left above the keyboard. A double tap on the title starts
 * dictation, and a tap while listening stops it. Result segments are collected by their sn field,
 * and the joined text is appended to inputText when the last result arrives.
 */
package com.hotel.ddms.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.huaerlala.voice.speech.JsonParser;
import com.huaerlala.cu.utils.KeyboardUtils;
import com.huaerlala.voice.views.VoiceLineView;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.utils.ToastUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class StampInputFm extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {
    private EditText inputEt;
    private String text;
    private int position, addOrUpdate;
    private int heightBat;
    private View rootContainer;
    private VoiceLineView voiceVlv;
    // 语音听写对象
    private SpeechRecognizer mIat;
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    /**
     * Mirror of the field's text, kept by the text watcher; dictation appends to it.
     */
    private String inputText;


    @Override
    protected void initView(View view) {
        setTitleText((TextView) view.findViewById(R.id.title_tv), getString(R.string.add_text));
        inputEt = ((EditText) view.findViewById(R.id.input_et));
        rootContainer = view.findViewById(R.id.root_container);
        voiceVlv = (VoiceLineView) view.findViewById(R.id.voice_vlv);
        // Created with no init listener and set up for dictation ("iat") in Chinese with a
        // Mandarin accent.
        mIat = SpeechRecognizer.createRecognizer(mainGroup, null);
        mIat.setParameter("domain", "iat");
        mIat.setParameter("language", "zh_cn");
        mIat.setParameter("accent", "mandarin ");

    }

    @Override
    protected void setData() {
        inputEt.setText(text);
        // true shows the keyboard for the field; the back and menu taps pass false to hide it
        // before popping.
        KeyboardUtils.setInputMethod(mainGroup, inputEt, true);
    }

    @Override
    public void setData(Object... args) {
        super.setData(args);
        // All three args are required and are cast directly, so a shorter array or a wrong type
        // throws.
        text = ((String) args[0]);
        position = ((Integer) args[1]);
        addOrUpdate = ((Integer) args[2]);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.stamp_text_input;
    }

    /**
     * Uptime timestamps of the last two title taps, oldest first, used by doubleClick.
     */
    long[] hits = new long[2];
    private RecognizerListener mRecoListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
            // Hides the volume line once the recognizer detects the end of speech.
            voiceVlv.setVisibility(View.GONE);
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            printResult(result, isLast);
        }

        @Override
        public void onError(SpeechError er) {
            er.getPlainDescription(true);

        }

        @Override
        public void onEvent(int event, int args1, int args2, Bundle params) {
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // The recognizer's volume level drives the line animation while it is listening.
            voiceVlv.setVolume(volume);
        }
    };


    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(this);
        view.findViewById(R.id.common_menu).setOnClickListener(this);
        view.findViewById(R.id.title_container).setOnClickListener(this);
        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: pasting text that makes 1005 characters sets the first 1000; that
                // setText fires the watcher again with 1000 characters, which takes the else
                // branch and stores the same text.
                if (s != null && s.length() > 1000) {
                    inputEt.setText(s.toString().substring(0, 1000));
                    ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.lenth_1000));
                    inputText = s.toString().substring(0, 1000);
                } else {
                    inputText = s.toString();
                }
            }
        });
        rootContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootContainer.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootContainer.getRootView().getHeight();
                // The root view's height minus the visible frame's height is the height the
                // keyboard covers. Example: root 1920 and visible frame 1000 give 920, so the
                // field height becomes 1920 minus the title and toolbar sizes minus 920.
                int heightDifference = screenHeight - (r.bottom - r.top);
                // Resizing triggers a new layout pass, so acting only when the difference changes
                // stops an endless loop of resizes.
                if (heightBat != heightDifference) {
                    heightBat = heightDifference;
                    // getResources needs the fragment to be attached, and the listener can fire
                    // after it is detached.
                    if (getActivity() != null && isAdded()) {
                        float mh = getResources().getDimension(R.dimen.title_container_height) + getResources().getDimension(R.dimen.tool_bar_top_padding);
                        setViewHeight(inputEt, screenHeight - mh - heightBat);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back:
                KeyboardUtils.setInputMethod(mainGroup, inputEt, false);
                getFragmentManager().popBackStackImmediate();
                break;
            case R.id.common_menu:
                if ((StampEditFm) AppFragmentManager.getAppManager().getStrackFragment(StampEditFm.class) != null) {
                    switch (addOrUpdate) {
                        case 1:
                            break;
                        case 2:
                            break;
                    }
                }
                KeyboardUtils.setInputMethod(mainGroup, inputEt, false);
                getFragmentManager().popBackStackImmediate();
                break;
            case R.id.title_container:
                // A title tap stops dictation if the recognizer is listening; otherwise it counts
                // toward a double tap.
                if (mIat.isListening()) {
                    voiceVlv.setVisibility(View.GONE);
                    mIat.stopListening();
                } else {
                    doubleClick();
                }
                break;
        }
    }

    public void doubleClick() {
        // Example: hits [t1, t2] become [t2, now]; dictation starts when t2 is within 500 ms of
        // now, that is, when there are two taps in half a second.
        System.arraycopy(hits, 1, hits, 0, hits.length - 1); //从原数组1处拷贝 拷贝到 hits 第0个, 拷贝长度为 hits.length-1
        hits[hits.length - 1] = SystemClock.uptimeMillis();  //有操作时给最后一位hits赋值
        if ((hits[0] >= (SystemClock.uptimeMillis() - 500))) {
            voiceVlv.setVisibility(View.VISIBLE);
            voiceInput();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes this fragment from AppFragmentManager's stack record when it pauses.
        AppFragmentManager.getAppManager().removeFragment(StampInputFm.class);
    }


    private void setViewHeight(View view, float f) {
        // New LinearLayout params replace the old ones, with full width and the height truncated
        // from the float.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) f);
        view.setLayoutParams(layoutParams);
    }

    private void voiceInput() {
        // Clearing the map keeps segments from an earlier session out of the new result.
        mIatResults.clear();
        mIat.startListening(mRecoListener);
    }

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

        // Keyed by sn, so a segment number that comes again replaces its earlier text;
        // LinkedHashMap keeps first-insertion order, so the join follows the order of arrival. If
        // the JSON fails to parse, sn stays null, which LinkedHashMap accepts as a key.
        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        // Earlier partial results only build up in the map; the field changes once, on the last
        // result.
        if (isLast) {
            //最后才将整个结果作为输入到编辑框
            inputText += resultBuffer.toString();
            inputEt.setText(inputText);
            // Moves the cursor to the end of the text after setText.
            inputEt.setSelection(inputEt.length());
        }
    }
}
