/*
 * A custom message content type registered under the tag "TM:TextMessage" that carries text, an
 * optional extra string and optional user info. encode writes these as UTF-8 JSON after expanding
 * "[/u…]" hex escapes in the text into real characters. The byte-array constructor reverses that
 * encoding. writeToParcel and the Parcel constructor move the same three values across process
 * boundaries, and both must keep the same field order.
 */
package com.eldara.carmaster.im.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.eldara.log.BcbLogger;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "TM:TextMessage", flag = 3)
public class BcBTextMessage extends MessageContent {

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Optional extra payload; encode omits it when empty, so a decoded message then keeps extra as
     * null.
     */
    protected String extra;

    @Override
    public byte[] encode() {

        JSONObject jsonObj = new JSONObject();

        try {
            // The text is expanded through getEmotion first, so the JSON carries actual characters
            // instead of the escape markers.
            jsonObj.put("content", getEmotion(getContent()));
            if (!TextUtils.isEmpty(getExtra()))
                jsonObj.put("extra", getExtra());

            // The user info is added only when the inherited helper produces a JSON form for it;
            // the decoder restores it only when the "user" key is present.
            if (this.getJSONUserInfo() != null)
                jsonObj.putOpt("user", this.getJSONUserInfo());

        } catch (JSONException e) {
            BcbLogger.error("JSONException", e);
        }

        // jsonObj is declared as JSONObject, so the instanceof test is true and the
        // instrumentation toString is the branch that runs.
        String string = !(jsonObj instanceof JSONObject)?jsonObj.toString():JSONObjectInstrumentation.toString((JSONObject)jsonObj);

        try {
            // UTF-8 here must match the charset used by the byte-array constructor.
            return string.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Replaces each "[/uHEX]" with the character at that code point, for example "hi[/u41]"
     * becomes "hiA" because 0x41 is 65. Hex beyond the int range makes parseInt throw
     * NumberFormatException, and a code point above the Unicode maximum makes toChars throw
     * IllegalArgumentException. Neither exception is a JSONException, so encode does not catch
     * either one.
     */
    private String getEmotion(String content) {
        String regex = "\\[/u([0-9A-Fa-f]+)\\]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement is needed because a produced character such as "$" (from [/u24]) or
            // "\" would otherwise be read as a group reference or an escape by appendReplacement.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(String.valueOf(Character.toChars(Integer.parseInt(matcher.group(1), 16)))));
        }

        // Copies the text after the last match, or the whole string when nothing matched.
        matcher.appendTail(buffer);
        BcbLogger.debug("getEmotion--");
        return buffer.toString();
    }

    /**
     * 消息内容
     */
    private String content;

    /**
     * Used by obtain, which then sets the content.
     */
    protected BcBTextMessage() {
    }

    /**
     * 生产 TextMessage 实例。
     *
     * @param content 消息内容
     * @return TextMessage。
     */
    public static BcBTextMessage obtain(String content) {
        BcBTextMessage model = new BcBTextMessage();
        model.setContent(content);
        return model;
    }

    /**
     * <p/>
     * 读取接口，需要重写 <br/>
     * 注释： <br/>
     * 1、当接收收到消息时，将收到的消息通过此接口解析。 <br/>
     *
     * @param data 收到的消息数据。
     */
    public BcBTextMessage(byte[] data) {

        String jsonStr = null;

        try {
            // If the charset is unsupported, jsonStr stays null and the parse below is left to
            // handle it.
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }

        try {
            // On a JSONException the error is only logged, and any fields not yet set stay null.
            // Keys that are absent also leave their fields untouched.
            JSONObject jsonObj = JSONObjectInstrumentation.init(jsonStr);
            if (jsonObj.has("content"))
                this.setContent(jsonObj.optString("content"));

            if (jsonObj.has("extra"))
                this.setExtra(jsonObj.optString("extra"));

            if (jsonObj.has("user"))
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));

        } catch (JSONException e) {
            BcbLogger.error("JSONException", e);
        }
    }

    /**
     * 设置 content 消息内容
     *
     * @param content 消息内容。
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 描述了包含在此 Parcelable 对象的封送表示中的特殊对象类型。
     *
     * @return 一个描述此 Parcelable 的内容的位掩码。
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 将类的数据写入外部提供的 Parcel 中。
     *
     * @param dest  对象被写入的 Parcel。
     * @param flags 对象如何被写入的附加标志。可能为0或 PARCELABLE_WRITE_RETURN_VALUE。
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (extra, content, user info) must match the read order in the Parcel
        // constructor, or the values land in the wrong fields.
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    /**
     * The Parcelable machinery uses this factory to rebuild instances through the Parcel
     * constructor.
     */
    public static final Creator<BcBTextMessage> CREATOR = new Creator<BcBTextMessage>() {
        @Override
        public BcBTextMessage createFromParcel(Parcel source) {
            return new BcBTextMessage(source);
        }

        @Override
        public BcBTextMessage[] newArray(int size) {
            return new BcBTextMessage[size];
        }
    };

    /**
     * 读取接口，目的是要从Parcel中构造一个实现了Parcelable的类的实例处理。
     *
     * @param in 实现了Parcelable 接口的对象
     */
    public BcBTextMessage(Parcel in) {
        // Reads in the same order that writeToParcel writes.
        setExtra(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    /**
     * 构造函数。
     *
     * @param content 文本消息内容
     */
    public BcBTextMessage(String content) {
        this.setContent(content);
    }

    /**
     * 获取消息内容。
     *
     * @return 消息内容
     */
    public String getContent() {
        return content;
    }
}
