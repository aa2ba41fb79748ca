package com.huawei.hms.nearby;

/**
 * IntTriple.
 */
public class IntTriple {
    /**
     * All three values are 0 until they are set. There is no validation and no synchronization.
     */
    private int valueA;

    private int valueB;

    private int valueC;

    /**
     * Constructor.
     */
    public IntTriple() {
    }

    /**
     * Get valueB.
     *
     * @return int
     */
    public int getValueB() {
        return valueB;
    }

    /**
     * Set valueB.
     *
     * @param valueB the valueB to set
     */
    public void setValueB(int valueB) {
        this.valueB = valueB;
    }

    /**
     * Get valueC.
     *
     * @return int
     */
    public int getValueC() {
        return valueC;
    }

    /**
     * Set valueC.
     *
     * @param valueC the valueC to set
     */
    public void setValueC(int valueC) {
        this.valueC = valueC;
    }

    /**
     * Get valueA.
     *
     * @return int
     */
    public int getValueA() {
        return valueA;
    }

    /**
     * Set valueA.
     *
     * @param valueA the valueA to set
     */
    public void setValueA(int valueA) {
        this.valueA = valueA;
    }
}
