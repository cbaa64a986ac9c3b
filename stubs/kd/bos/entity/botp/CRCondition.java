// Stand-in for the host platform's condition bean (what the condition editor returns).
package kd.bos.entity.botp;

public class CRCondition {
    private String exprTran;

    public String getExprTran() {
        return exprTran;
    }

    public void setExprTran(String exprTran) {
        this.exprTran = exprTran;
    }
}
