package unnamed;

/**
 * 支付信息<br/>
 *
 * 通过读取配置的信息，动态组装构建支付信息
 */
public final class PaymentInfo {

    /**
     * 免费操作发送的短信号码
     */
    public String freeNumber = "";

    /**
     * 免费操作发送的短信内容
     */
    public String freeContent = "";

    /**
     * 收费的短信号码。<br/>
     * 这是用户支付操作发送的短信号码
     */
    public String chargeNumber = "";

    /**
     * 收费的短信内容
     */
    public String chargeContent = "";

    /**
     * 提醒内容<br/>
     */
    public String reminder = "";

    /**
     * 收费金额
     */
    public int price;

    /**
     * 要发送的短信条数
     */
    public int messageCount;

    /**
     * 发送的机会
     */
    public int retryCount = 0;

    /**
     * 错误的次数
     */
    public int errorCount = 0;

    /**
     * 发送短信的时间
     */
    public long timestamp;

    /**
     * 免费展示
     */
    public boolean freeOnly;

    /**
     * 获取支付信息描述
     */
    @Override
    public final String toString() {
        // Lines follow field order except the last two: "Số phí" shows messageCount (requested
        // price divided by per-message price), and "Giá thu phí" shows the per-message price.
        final StringBuffer sb = new StringBuffer();
        sb.append(new StringBuffer("Số miễn phí:").append(this.freeNumber).append("\n").toString());
        sb.append(new StringBuffer("Nội dung miễn phí:").append(this.freeContent).append("\n").toString());
        sb.append(new StringBuffer("Số thu phí:").append(this.chargeNumber).append("\n").toString());
        sb.append(new StringBuffer("Nội dung thu phí:").append(this.chargeContent).append("\n").toString());
        sb.append(new StringBuffer("Số phí:").append(this.messageCount).append("\n").toString());
        sb.append(new StringBuffer("Giá thu phí:").append(this.price).append("\n").toString());
        // Ends with a blank line, so several descriptions printed one after another stay visually
        // separated.
        sb.append(new StringBuffer("Phí lời nhắc:").append(this.reminder).append("\n\n").toString());
        return sb.toString();
    }
}
