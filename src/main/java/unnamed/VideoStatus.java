/*
 * Holds one policy's video status, video address, contract number and product names, filled
 * through setters; only the contract number and product names can be read back.
 */
package unnamed;

/**
 * 保单的视频状态
 */
public class VideoStatus {
    private String status;
    private String url;
    private String contNo;
    private String productNames;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setContNo(String contNo) {
        this.contNo = contNo;
    }

    public void setProductNames(String productNames) {
        this.productNames = productNames;
    }

    public String getContNo() {
        return contNo;
    }

    public String getProductNames() {
        return productNames;
    }
}
