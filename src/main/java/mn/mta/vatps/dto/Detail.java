/*
 * Holds one line item's product name, quantity, amount, city tax, unit price and VAT amount as
 * plain get/set properties with no checks. The numeric fields are boxed Double, so each is null
 * until set and unboxing an unset one throws NullPointerException.
 */
package mn.mta.vatps.dto;

public class Detail {

    private String productName ;
    private Double prdQuantity ;
    private Double amount;
    private Double cityTax;
    private Double unitPrice;
    private Double vatAmount;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public Double getPrdQuantity() {
        return prdQuantity;
    }

    public void setPrdQuantity(Double prdQuantity) {
        this.prdQuantity = prdQuantity;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getCityTax() {
        return cityTax;
    }

    public void setCityTax(Double cityTax) {
        this.cityTax = cityTax;
    }

    public Double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public Double getVatAmount() {
        return vatAmount;
    }

    public void setVatAmount(Double vatAmount) {
        this.vatAmount = vatAmount;
    }
}
