/*
 * Serializable card record holding the holder, number, expiry, CVV, CPF, brand and installment
 * settings, with a copy helper and a masked display number.
 */
package net.prilevel.app.entry.commerce;

import java.io.Serializable;

public class Payment implements Serializable {
    public String cardId = "";
    public String cardHolderName = "";
    public String cardExpirationDate = "";
    public String cardNumber = "";
    public String cardCvv = "";
    public String cpf = "";
    public int isDefault = 0;
    public int installments = 1;

    public String cardBrand = "";  //卡品牌

    /**
     * Copies only the six constructor fields, so the copy always has isDefault 1 and installments
     * 1 and keeps an empty cardBrand, whatever the source held.
     */
    public Payment copy() {
        Payment inst = new Payment(this.cardId,this.cardHolderName,this.cardExpirationDate,this.cardNumber,this.cardCvv,this.cpf);
        return inst;
    }
    /**
     * Every card built this way is marked as default with one installment.
     */
    public Payment(String cardId,String cardHolderName,String cardExpirationDate,String cardNumber,String cardCvv,String cpf) {
        this.cardId = cardId;
        this.cardHolderName = cardHolderName;
        this.cardExpirationDate = cardExpirationDate;
        this.cardNumber = cardNumber;
        this.cardCvv = cardCvv;
        this.cpf = cpf;
        this.isDefault = 1;
        this.installments = 1;
    }

    /**
     * Leaves the field defaults, so isDefault stays 0 and installments stays 1.
     */
    public Payment() {
    }

    /**
     * Masks all but the last four digits only when the number is longer than 12 characters: a
     * 16-digit number ending 1234 gives "**** 1234", and 12 or fewer characters give an empty
     * string.
     */
    public String getDisplayNum() {
        if (this.cardNumber.length() > 12) {
            return "**** " + this.cardNumber.substring(this.cardNumber.length() - 4);
        }
        return "";
    }
}
