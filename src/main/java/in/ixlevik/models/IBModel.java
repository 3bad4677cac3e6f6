/*
 * Plain holder for three strings, a key, a message and a link, with getters and setters and no
 * checks; every field starts null.
 */
package in.ixlevik.models;

public class IBModel {
    private String ibKey;
    private String ibMessage;
    private String ibLink;

    public String getIbKey() {
        return ibKey;
    }

    public void setIbKey(String ibKey) {
        this.ibKey = ibKey;
    }

    public String getIbMessage() {
        return ibMessage;
    }

    public void setIbMessage(String ibMessage) {
        this.ibMessage = ibMessage;
    }

    public String getIbLink() {
        return ibLink;
    }

    public void setIbLink(String ibLink) {
        this.ibLink = ibLink;
    }
}
