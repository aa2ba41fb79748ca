package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.Portfolio;

/**
 * Extends TealiumResponse, so besides the Portfolio it also carries tealiumFields from the same
 * response.
 */
public class PortfolioResponse extends TealiumResponse {
    private Portfolio portfolio;

    /**
     * Getter for the field <code>portfolio</code>.
     *
     * @return the <code>portfolio</code>
     */
    public Portfolio getPortfolio() {
        return portfolio;
    }

    /**
     * Setter for the field <code>portfolio</code>.
     *
     * @param portfolio the <code>portfolio</code> to set
     */
    public void setPortfolio(Portfolio portfolio) {
        this.portfolio = portfolio;
    }
}
