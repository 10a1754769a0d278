/*
 * Holds six integer scores named R, I, A, S, E and C, each starting at 0. The no-argument
 * constructor leaves them all zero. The full constructor sets them in its own fixed order.
 */
package com.es.es_edu.entity;

public class CareerPlanHLDAsw {
    //====== 属性
    private int R_Score =0;
    private int I_Score =0;
    private int A_Score =0;
    private int S_Score =0;
    private int E_Score =0;
    private int C_Score =0;

    /**
     * default constructor
     */
    public CareerPlanHLDAsw() {
    }
    //getter函数
    public int getA_Score() {
        return A_Score;
    }

    public int getC_Score() {
        return C_Score;
    }

    public int getE_Score() {
        return E_Score;
    }

    public int getI_Score() {
        return I_Score;
    }

    public int getR_Score() {
        return R_Score;
    }

    public int getS_Score() {
        return S_Score;
    }

    /**
     * setter函数
     */
    public void setA_Score(int a_Score) {
        A_Score = a_Score;
    }

    public void setC_Score(int c_Score) {
        C_Score = c_Score;
    }

    public void setE_Score(int e_Score) {
        E_Score = e_Score;
    }

    public void setI_Score(int i_Score) {
        I_Score = i_Score;
    }

    public void setR_Score(int r_Score) {
        R_Score = r_Score;
    }

    public void setS_Score(int s_Score) {
        S_Score = s_Score;
    }

    /**
     * full constructor
     */
    public CareerPlanHLDAsw(int i_R_Score,int i_I_Score,int i_A_Score,
                      int i_S_Score,int i_E_Score,int i_C_Score){
        R_Score =  i_R_Score;
        I_Score =  i_I_Score;
        A_Score =  i_A_Score;
        S_Score =  i_S_Score;
        E_Score =  i_E_Score;
        C_Score =  i_C_Score;
    }
}
