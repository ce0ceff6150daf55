/*
 * Holds one push box message. The full constructor sets everything except silent; the empty one
 * leaves every field at its default (0, null, false) for the setters to fill. Fields with setters
 * can change later.
 */
package app.data;

/**
 * One push box message (push history from the server, push_noti table).
 */
public class PushBoxItem {
    private int shopNumber;
    private String userId;
    // The push box the item belongs to, e.g. "mall_news".
    private String category;
    private String contents;
    /**
     * No setter, so only the full constructor can make it true.
     */
    private boolean read;
    private long regDate;
    private String newsId;
    // The member group hash the push was sent to; empty for everyone.
    private String targetId;
    /**
     * Set only through setSilent and false otherwise, since neither constructor touches it.
     */
    private boolean silent;

    /**
     * Leaves shopNumber 0, regDate 0, read and silent false, and every text field null.
     */
    public PushBoxItem() {
    }

    /**
     * silent is not among the arguments and stays false.
     */
    public PushBoxItem(int shopNumber, String userId, String category, String contents, boolean read, long regDate,
                       String newsId, String targetId) {
        this.shopNumber = shopNumber;
        this.userId = userId;
        this.category = category;
        this.contents = contents;
        this.read = read;
        this.regDate = regDate;
        this.newsId = newsId;
        this.targetId = targetId;
    }

    public int getShopNumber() {
        return shopNumber;
    }

    public void setShopNumber(int shopNumber) {
        this.shopNumber = shopNumber;
    }

    public String getUserId() {
        return userId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public boolean isRead() {
        return read;
    }

    public long getRegDate() {
        return regDate;
    }

    public void setRegDate(long regDate) {
        this.regDate = regDate;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }
}
