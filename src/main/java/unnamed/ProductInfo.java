/*
 * Holds a product's code and name with its list of risk types kept as raw text. Nothing here
 * parses that text, so callers decode it themselves.
 */
package unnamed;

/**
 * 产品及其险种列表（riskList 为 JSON 文本）
 */
public class ProductInfo {
    private String productCode;
    private String productName;
    private String riskList;

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getRiskList() {
        return riskList;
    }

    public void setRiskList(String riskList) {
        this.riskList = riskList;
    }

    /** 险种 */
    public static class Item {
        /**
         * riskName and riskType are plain strings, stored as set without validation.
         */
        private String riskName;
        private String riskType;

        public String getRiskName() {
            return riskName;
        }

        public void setRiskName(String riskName) {
            this.riskName = riskName;
        }

        public String getRiskType() {
            return riskType;
        }

        public void setRiskType(String riskType) {
            this.riskType = riskType;
        }
    }
}
