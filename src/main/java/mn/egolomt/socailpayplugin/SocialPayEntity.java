package mn.egolomt.socailpayplugin;

/**
 * Only amount and remark can be set; every payload keeps the other defaults.
 */
public class SocialPayEntity {
    // Field names are the JSON keys of the serialized payment payload.
    private String a = "";
    private String c = "100900096888|90";
    private String r = "";
    private String s = "ByAcct";
    private String n = "Төрийн үйлчилгээний орлого";

    public void setRemark(String remark) {
        this.r = remark;
    }

    public void setAmount(String amount) {
        this.a = amount;
    }
}
