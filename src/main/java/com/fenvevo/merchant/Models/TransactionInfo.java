/*
 * Carries the details of one finished payment (card, products, codes, amounts, currency, status,
 * payment and entry mode, installments) and lets Android pass it between components as a
 * Parcelable. writeToParcel and the protected Parcel constructors are strict mirrors: each field
 * is written and read in the same order, and a change to one side must be copied to the other.
 * Nullable numbers and the product list each get a presence byte first, so null survives the round
 * trip instead of turning into 0. Card and Product nest inside and parcel themselves through their
 * own CREATORs.
 */
package com.fenvevo.merchant.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TransactionInfo implements Parcelable {

    Card mCard;
    List<Product> mProducts;
    String mTransactionCode;
    String mForeignTransactionId;
    String mMerchantCode;
    /**
     * The amounts and installments are boxed so that "absent" is representable; the parcel code
     * writes a presence byte before each of them rather than a default value.
     */
    Double mAmount;
    Double mTipAmount;
    Double mVatAmount;
    String mCurrency;
    String mStatus;
    String mPaymentType;
    String mEntryMode;
    Integer mInstallments;

    public Card getCard() {
        return mCard;
    }

    public List<Product> getProducts() {
        return mProducts;
    }

    public String getTransactionCode() {
        return mTransactionCode;
    }

    public String getForeignTransactionId() {
        return mForeignTransactionId;
    }

    public String getMerchantCode() {
        return mMerchantCode;
    }

    public Double getAmount() {
        return mAmount;
    }

    public Double getTipAmount() {
        return mTipAmount;
    }

    public Double getVatAmount() {
        return mVatAmount;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getPaymentType() {
        return mPaymentType;
    }

    public String getEntryMode() {
        return mEntryMode;
    }

    public Integer getInstallments() {
        return mInstallments;
    }
    @Override
    public String toString() {
        // Null string fields print as 'null' inside quotes, while null numbers print as a bare
        // null; card and products use their own toString.
        return "TransactionInfo{" +
                "card=" + mCard +
                ", products=" + mProducts +
                ", transactionCode='" + mTransactionCode + '\'' +
                ", foreignTransactionId='" + mForeignTransactionId + '\'' +
                ", merchantCode='" + mMerchantCode + '\'' +
                ", amount=" + mAmount +
                ", tipAmount=" + mTipAmount +
                ", vatAmount=" + mVatAmount +
                ", currency='" + mCurrency + '\'' +
                ", status='" + mStatus + '\'' +
                ", paymentType='" + mPaymentType + '\'' +
                ", entryMode='" + mEntryMode + '\'' +
                ", installments=" + mInstallments +
                '}';
    }


    public static class Card implements Parcelable {

        /**
         * The JSON key contains digits and underscores, so it is mapped explicitly here; the other
         * fields carry no such annotation.
         */
        @SerializedName("last_4_digits")
        String mLast4Digits;

        String mType;

        public String getLast4Digits() {
            return mLast4Digits;
        }

        public String getType() {
            return mType;
        }

        @Override
        public String toString() {
            return "Card{" +
                    "last4Digits='" + mLast4Digits + '\'' +
                    ", type='" + mType + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads the two strings in the same order writeToParcel writes them; Parcel string reads
         * give back null when null was written, so neither field needs a presence byte.
         */
        protected Card(Parcel in) {
            this.mLast4Digits = in.readString();
            this.mType = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mLast4Digits);
            dest.writeString(this.mType);
        }

        /**
         * Parcel.readValue finds this static CREATOR by reflection when TransactionInfo reads its
         * card, so it must stay public, static and named CREATOR.
         */
        public static final Creator<Card> CREATOR = new Creator<Card>() {
            @Override
            public Card createFromParcel(Parcel source) {
                return new Card(source);
            }

            @Override
            public Card[] newArray(int size) {
                return new Card[size];
            }
        };
    }

    public static class Product implements Parcelable {

        String mName;
        Double mPrice;
        Integer mQuantity;

        public String getName() {
            return mName;
        }

        public Double getPrice() {
            return mPrice;
        }

        public Integer getQuantity() {
            return mQuantity;
        }

        @Override
        public String toString() {
            return "Product{" +
                    "name='" + mName + '\'' +
                    ", price=" + mPrice +
                    ", quantity=" + mQuantity +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Mirrors writeToParcel below: name, then a byte and an optional double for the price,
         * then a byte and an optional int for the quantity.
         */
        protected Product(Parcel in) {
            this.mName = in.readString();
            // A zero byte means null was written, and no double follows, so nothing more is read
            // for the price.
            this.mPrice = in.readByte() == 0 ? null : in.readDouble();
            this.mQuantity = in.readByte() == 0 ? null : in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mName);
            // Example: price 2.5 with quantity null writes the name, byte 1, the double 2.5, then
            // byte 0 and no int; the reader consumes exactly those values.
            if (this.mPrice == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeDouble(this.mPrice);
            }
            if (this.mQuantity == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeInt(this.mQuantity);
            }
        }

        public static final Creator<Product> CREATOR = new Creator<Product>() {
            @Override
            public Product createFromParcel(Parcel source) {
                return new Product(source);
            }

            @Override
            public Product[] newArray(int size) {
                return new Product[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The reads follow writeToParcel field for field; reordering either method shifts every later
     * value onto the wrong field.
     */
    protected TransactionInfo(Parcel in) {
        // readValue reads the type tag written by writeValue and returns null when the card was
        // null; Card's class loader is needed to resolve its CREATOR.
        this.mCard = (Card) in.readValue(Card.class.getClassLoader());
        // Only 0x01 counts as present, which is the only non-zero value the writer emits. A null
        // list comes back as null, while an empty list comes back as a new empty ArrayList.
        if (in.readByte() == 0x01) {
            mProducts = new ArrayList<Product>();
            // Each element is read back through Product's CREATOR into the freshly created list.
            in.readList(mProducts, Product.class.getClassLoader());
        } else {
            mProducts = null;
        }
        this.mTransactionCode = in.readString();
        this.mForeignTransactionId = in.readString();
        this.mMerchantCode = in.readString();
        // Each amount is a presence byte followed by a double only when present, matching the
        // if/else blocks in writeToParcel.
        this.mAmount = in.readByte() == 0 ? null : in.readDouble();
        this.mTipAmount = in.readByte() == 0 ? null : in.readDouble();
        this.mVatAmount = in.readByte() == 0 ? null : in.readDouble();
        this.mCurrency = in.readString();
        this.mStatus = in.readString();
        this.mPaymentType = in.readString();
        this.mEntryMode = in.readString();
        this.mInstallments = in.readByte() == 0 ? null : in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a type tag and then the Card's own parcel data, or a null marker,
        // which is what lets readValue restore it.
        dest.writeValue(this.mCard);
        if (mProducts == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            // writeList writes the size and then each product as a tagged value.
            dest.writeList(mProducts);
        }
        dest.writeString(this.mTransactionCode);
        dest.writeString(this.mForeignTransactionId);
        dest.writeString(this.mMerchantCode);
        if (this.mAmount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(this.mAmount);
        }
        if (this.mTipAmount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(this.mTipAmount);
        }
        if (this.mVatAmount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(this.mVatAmount);
        }
        dest.writeString(this.mCurrency);
        dest.writeString(this.mStatus);
        dest.writeString(this.mPaymentType);
        dest.writeString(this.mEntryMode);
        // The same presence-byte scheme as the amounts, but the payload is an int.
        if (this.mInstallments == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.mInstallments);
        }
    }

    /**
     * Android calls createFromParcel when unparcelling a TransactionInfo and newArray when
     * unparcelling arrays of them.
     */
    public static final Parcelable.Creator<TransactionInfo> CREATOR = new Parcelable.Creator<TransactionInfo>() {
        @Override
        public TransactionInfo createFromParcel(Parcel source) {
            return new TransactionInfo(source);
        }

        @Override
        public TransactionInfo[] newArray(int size) {
            return new TransactionInfo[size];
        }
    };
}
