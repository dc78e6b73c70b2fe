/*
 * Holds the four int bounds fr, lr, fc and lc of one header region, as listed by
 * Property.getHeadRegions.
 */
package excel.resolve.mete;

public class RegionInfo {

    private int fr;

    private int lr;

    private int fc;

    private int lc;

    /**
     * Arguments go in the order fr, lr, fc, lc. Nothing checks their order or sign.
     */
    public RegionInfo(int fr, int lr, int fc, int lc) {
        this.fr = fr;
        this.lr = lr;
        this.fc = fc;
        this.lc = lc;
    }

    public int getFr() {
        return fr;
    }

    public void setFr(int fr) {
        this.fr = fr;
    }

    public int getLr() {
        return lr;
    }

    public void setLr(int lr) {
        this.lr = lr;
    }

    public int getFc() {
        return fc;
    }

    public void setFc(int fc) {
        this.fc = fc;
    }

    public int getLc() {
        return lc;
    }

    public void setLc(int lc) {
        this.lc = lc;
    }
}
