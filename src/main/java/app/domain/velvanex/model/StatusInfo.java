package app.domain.velvanex.model;

import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * プリンタのステータス情報を保持する型。
 */
public class StatusInfo {
    /** メインのステータス. */
    public String mainStatus;
    /** サポートコード. */
    public String supportCode;
    /** ステータスの詳細説明. */
    public String detail;
    /** 補足説明. */
    public String note;
    /** メッセージアイテムのリスト. */
    public ArrayList<String> messages;

    /** コンストラクタ. 引数は使用せず、全フィールドを null で初期化する. */
    public StatusInfo(@Nullable final String mainStatus){
        // Any text passed in is dropped, so callers that need mainStatus set must use the
        // five-argument constructor.
        this.mainStatus = null;
        this.supportCode = null;
        this.detail = null;
        this.note = null;
        this.messages = null;
    }
    /**
     * コンストラクタ.
     *
     * @param mainStatus メインステータスの文字列
     * @param supportCode サポートコード
     * @param detail    ステータスの詳細
     * @param note 補足説明
     * @param messages メッセージアイテムのリスト
     */
    public StatusInfo(@Nullable final String mainStatus,
               @Nullable final String supportCode,
               @Nullable final String detail,
               @Nullable final String note,
               @Nullable final ArrayList<String> messages){
        // Every field may be null, including messages, so readers must check before iterating.
        this.mainStatus = mainStatus;
        this.supportCode = supportCode;
        this.detail = detail;
        this.note = note;
        this.messages = messages;
    }
}
