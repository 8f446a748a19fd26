/*
 * Serializable bean for one reply to a daily report: its text, date, author name, user id and
 * score, all held as strings with no parsing or checks here.
 */
package cn.mellerex.waiqin.android.dailyworkreport.dto;

import java.io.Serializable;

public class ReplyDto implements Serializable {

    /**
     * A fixed id keeps serialized replies readable after compatible changes, since a report's
     * reply list is serialized along with it.
     */
    private static final long serialVersionUID = 1L;
    private String replyContent;
    private String replyDate;
    private String replyName;
    private String replyUserId;
    private String replyScore;

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getReplyDate() {
        return replyDate;
    }

    public void setReplyDate(String replyDate) {
        this.replyDate = replyDate;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public String getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getReplyScore() {
        return replyScore;
    }

    public void setReplyScore(String replyScore) {
        this.replyScore = replyScore;
    }
}
