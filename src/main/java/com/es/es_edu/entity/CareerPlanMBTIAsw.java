/*
 * Holds eight integer scores named E, I, S, N, T, F, J and P, each starting at 0. The no-argument
 * constructor leaves them all zero, and scores can be set one at a time through the setters. The
 * full constructor sets all eight at once in its declared order.
 */
package com.es.es_edu.entity;

public class CareerPlanMBTIAsw {
    //====== 属性
    private int E_Score = 0;
    private int I_Score = 0;
    private int S_Score = 0;
    private int N_Score = 0;
    private int T_Score = 0;
    private int F_Score = 0;
    private int J_Score = 0;
    private int P_Score = 0;

    /**
     * default constructor
     */
    public CareerPlanMBTIAsw() {
    }

    //getter函数
    public int getE_Score() {
        return E_Score;
    }

    public int getF_Score() {
        return F_Score;
    }

    public int getI_Score() {
        return I_Score;
    }

    public int getJ_Score() {
        return J_Score;
    }

    public int getN_Score() {
        return N_Score;
    }

    public int getP_Score() {
        return P_Score;
    }

    public int getS_Score() {
        return S_Score;
    }

    public int getT_Score() {
        return T_Score;
    }

    /**
     * setter函数
     */
    public void setE_Score(int e_Score) {
        E_Score = e_Score;
    }

    public void setF_Score(int f_Score) {
        F_Score = f_Score;
    }

    public void setI_Score(int i_Score) {
        I_Score = i_Score;
    }

    public void setJ_Score(int j_Score) {
        J_Score = j_Score;
    }

    public void setN_Score(int n_Score) {
        N_Score = n_Score;
    }

    public void setP_Score(int p_Score) {
        P_Score = p_Score;
    }

    public void setS_Score(int s_Score) {
        S_Score = s_Score;
    }

    public void setT_Score(int t_Score) {
        T_Score = t_Score;
    }

    /**
     * full constructor
     */
    public CareerPlanMBTIAsw(int i_E_Score, int i_I_Score, int i_S_Score,
                             int i_N_Score, int i_T_Score, int i_F_Score, int i_J_Score, int i_P_Score) {
        E_Score = i_E_Score;
        I_Score = i_I_Score;
        S_Score = i_S_Score;
        N_Score = i_N_Score;
        T_Score = i_T_Score;
        F_Score = i_F_Score;
        J_Score = i_J_Score;
        P_Score = i_P_Score;
    }
}
