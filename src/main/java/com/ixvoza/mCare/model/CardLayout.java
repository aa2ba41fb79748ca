/*
 * Places up to four cards in fixed slots: top, left, right-top and right-bottom. Each slot can
 * hold any Card subclass and stays null until it is set. Nothing checks that the slots are filled
 * or that they hold different cards.
 */
package com.ixvoza.mCare.model;

public class CardLayout {
    private Card topCard;
    private Card rightBottomCard;
    private Card rightTopCard;
    private Card leftCard;

    public Card getLeftCard() {
        return leftCard;
    }

    public Card getRightBottomCard() {
        return rightBottomCard;
    }

    public Card getRightTopCard() {
        return rightTopCard;
    }

    public Card getTopCard() {
        return topCard;
    }

    public void setLeftCard(Card leftCard) {
        this.leftCard = leftCard;
    }

    public void setRightBottomCard(Card rightBottomCard) {
        this.rightBottomCard = rightBottomCard;
    }

    public void setRightTopCard(Card rightTopCard) {
        this.rightTopCard = rightTopCard;
    }

    public void setTopCard(Card topCard) {
        this.topCard = topCard;
    }
}
