/*
 * Carries one user's account, cash register, tax, locale, feature and organization settings as a
 * UserInfo value that can travel through an Android Parcel. writeToParcel flattens the fields in a
 * fixed sequence, and the Parcel constructor, reached through CREATOR.createFromParcel, reads them
 * back in that same sequence, so adding, removing or reordering a field means changing both
 * together. Enums travel as strings matched back to constants, booleans as single bytes and
 * decimals as strings.
 */
package com.zalsavel.android.auth.model

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal
import java.util.Objects

/**
 * Every property overrides UserInfo; isNeedKyc and isNeedDocUpload are the only mutable ones, and
 * since both take part in equals and hashCode, changing them alters the hash of an instance
 * already held in a hash-based collection.
 */
class UserInfoImpl(
    override val publicName: String?,
    override val username: String?,
    override val isOwnerAccount: Boolean,
    override val timeZoneId: TimeZoneId,
    override val cashDenominators: List<Long>,
    override val currency: CurrencyId,
    override val isCashRegisterOpen: Boolean,
    override val hasCashRegister: Boolean,
    override val isCashRegisterAdmin: Boolean,
    override val emailAddress: String?,
    override val imageUrlTemplate: String?,
    // VAT
    override val isUsesVat: Boolean,
    override val defaultVatPercentage: BigDecimal?,
    override val allowedVATPercentages: List<BigDecimal>,
    override val availableTaxCodes: List<TaxCodeImpl>,
    override val defaultTaxCode: String?,
    override val vatNumber: String?,
    override val cashDenominatorRoundingHint: Long,
    override val countryCallingCode: Int,
    override val terminalLocaleString: String,
    override val countryId: CountryId?,
    override val betaFeatures: Set<String>,
    override val features: Set<String>,
    override val access: AccessImpl?,
    override val organizationSettings: OrganizationSettingsImpl?,
    override val userUUID: String,
    override val organizationUUID: String,
    override var isNeedKyc: Boolean,
    override var isNeedDocUpload: Boolean,
    override val isShowAdvance: Boolean,
    override val enabledPaymentTypes: List<PaymentType>,
    override val isGetStartedList: Boolean,
    override val gratuityAmountMaxPercentage: String?,
    override val manualAppEvents: Map<String, String>?,
    override val taxationMode: TaxationMode?,
    override val taxationType: TaxationType?,
) : UserInfo {

    // Reads fields in the same order writeToParcel writes them
    constructor(parcel: Parcel) : this(
        publicName = parcel.readString(),
        username = parcel.readString(),
        isOwnerAccount = parcel.readByte() != 0.toByte(),
        timeZoneId = parcel.readString().let { stringId -> TimeZoneId.values().first { it.stringId == stringId } },
        cashDenominators = parcel.createLongArray()!!.toList(),
        currency = parcel.readString().let { name -> CurrencyId.values().first { it.name == name } },
        isCashRegisterOpen = parcel.readByte() != 0.toByte(),
        hasCashRegister = parcel.readByte() != 0.toByte(),
        isCashRegisterAdmin = parcel.readByte() != 0.toByte(),
        emailAddress = parcel.readString(),
        imageUrlTemplate = parcel.readString(),
        // VAT
        isUsesVat = parcel.readByte() != 0.toByte(),
        defaultVatPercentage = parcel.readString()?.let { BigDecimal(it) },
        allowedVATPercentages = mutableListOf<BigDecimal>().apply {
            // readList fills this fresh list in place, keeping the order writeList used; an empty
            // written list reads back empty.
            parcel.readList(this, BigDecimal::class.java.classLoader)
        },
        availableTaxCodes = parcel.createTypedArrayList(TaxCodeImpl.CREATOR) ?: emptyList(),
        defaultTaxCode = parcel.readString(),
        vatNumber = parcel.readString(),
        cashDenominatorRoundingHint = parcel.readLong(),
        countryCallingCode = parcel.readInt(),
        terminalLocaleString = parcel.readString()!!,
        countryId = parcel.readString().let { name -> CountryId.values().firstOrNull { it.name == name } },
        betaFeatures = parcel.createStringArrayList()!!.toSet(),
        features = parcel.createStringArrayList()!!.toSet(),
        access = parcel.readParcelable(Access::class.java.classLoader),
        organizationSettings = parcel.readParcelable(
            OrganizationSettings::class.java.classLoader
        ),
        userUUID = requireNotNull(parcel.readString()),
        organizationUUID = parcel.readString()!!,
        isNeedKyc = parcel.readByte() != 0.toByte(),
        isNeedDocUpload = parcel.readByte() != 0.toByte(),
        isShowAdvance = parcel.readByte() != 0.toByte(),
        enabledPaymentTypes = parcel.createStringArrayList()?.map {
            // enumValueOf needs each string to be an exact PaymentType constant name and throws
            // IllegalArgumentException otherwise; a null list reads back as an empty list.
            enumValueOf<PaymentType>(
                it
            )
        } ?: emptyList(),
        isGetStartedList = parcel.readByte() != 0.toByte(),
        gratuityAmountMaxPercentage = parcel.readString(),
        manualAppEvents = parcel.readHashMap(
            ClassLoader.getSystemClassLoader()
        ) as? Map<String, String>,
        taxationMode = parcel.readString()?.let { enumValueOf<TaxationMode>(it) },
        taxationType = parcel.readString()?.let { enumValueOf<TaxationType>(it) }
    )

    // Writes the fields in exactly the order the Parcel constructor reads them; one mismatch
    // shifts every later read onto the wrong data.
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(publicName)
        writeString(username)
        // Booleans go out as one byte, 1 or 0, and read back as true for any nonzero byte.
        writeByte((if (isOwnerAccount) 1 else 0).toByte())
        // The reader picks the TimeZoneId whose stringId equals this string and throws
        // NoSuchElementException if none does.
        writeString(timeZoneId.stringId)
        // A primitive array keeps the denominators' order and always arrives non-null, which the
        // reader's !! relies on.
        writeLongArray(cashDenominators.toLongArray())
        // Matched back by name against CurrencyId values; an unknown name throws on read, unlike
        // countryId.
        writeString(currency.name)
        writeByte((if (isCashRegisterOpen) 1 else 0).toByte())
        writeByte((if (hasCashRegister) 1 else 0).toByte())
        writeByte((if (isCashRegisterAdmin) 1 else 0).toByte())
        writeString(emailAddress)
        writeString(imageUrlTemplate)

        // VAT
        writeByte((if (isUsesVat) 1 else 0).toByte())
        // Null goes out as a null string and comes back null; otherwise BigDecimal(String)
        // restores value and scale, so 7.50 stays 7.50 rather than 7.5, which matters because
        // BigDecimal equality compares scale.
        writeString(defaultVatPercentage?.toString())
        // Elements go out as generic values and are read with readList using BigDecimal's class
        // loader.
        writeList(allowedVATPercentages)

        // Paired with createTypedArrayList(TaxCodeImpl.CREATOR), so TaxCodeImpl's own creator
        // rebuilds each element.
        writeTypedList(availableTaxCodes)

        writeString(defaultTaxCode)
        writeString(vatNumber)
        writeLong(cashDenominatorRoundingHint)
        writeInt(countryCallingCode)
        // The reader applies !!, which the non-null property type here satisfies.
        writeString(terminalLocaleString)
        // A null countryId, or a name matching no CountryId, reads back as null because the reader
        // uses firstOrNull.
        writeString(countryId?.name)
        // The set is flattened to a list and rebuilt with toSet on read; coming from a set, no
        // entries are lost to deduplication.
        writeStringList(betaFeatures.toList())
        writeStringList(features.toList())
        // Written with its runtime class name so readParcelable can find that class's CREATOR;
        // null is written and read back as null.
        writeParcelable(access, flags)
        writeParcelable(organizationSettings, flags)
        // The reader wraps this in requireNotNull and organizationUUID in !!, both met because the
        // properties are non-null.
        writeString(userUUID)
        writeString(organizationUUID)
        writeByte((if (isNeedKyc) 1 else 0).toByte())
        writeByte((if (isNeedDocUpload) 1 else 0).toByte())
        writeByte((if (isShowAdvance) 1 else 0).toByte())
        // Written via toString but read via enumValueOf, so reading only succeeds while each
        // constant's toString equals its name.
        writeStringList(enabledPaymentTypes.map { it.toString() })
        writeByte((if (isGetStartedList) 1 else 0).toByte())
        writeString(gratuityAmountMaxPercentage)
        // A null map is written as a marker that readHashMap returns as null; the reader's as?
        // cast also yields null for anything that is not a Map.
        writeMap(manualAppEvents)
        // Names or null are written; on read null stays null and anything else must be an exact
        // constant name.
        writeString(taxationMode?.name)
        writeString(taxationType?.name)
    }

    // No file descriptors are written, so no content flags are reported.
    override fun describeContents(): Int = 0

    // Compares every property except isOwnerAccount and manualAppEvents, so two instances
    // differing only there are equal.
    override fun equals(other: Any?): Boolean {
        return if (other is UserInfoImpl) {
            other.run {
                // Inside run, this is the other instance and this@UserInfoImpl is the receiver of
                // equals.
                this.publicName == this@UserInfoImpl.publicName &&
                    this.username == this@UserInfoImpl.username &&
                    this.timeZoneId == this@UserInfoImpl.timeZoneId &&
                    this.cashDenominators == this@UserInfoImpl.cashDenominators &&
                    this.currency == this@UserInfoImpl.currency &&
                    this.isCashRegisterOpen == this@UserInfoImpl.isCashRegisterOpen &&
                    this.hasCashRegister == this@UserInfoImpl.hasCashRegister &&
                    this.isCashRegisterAdmin == this@UserInfoImpl.isCashRegisterAdmin &&
                    this.emailAddress == this@UserInfoImpl.emailAddress &&
                    this.imageUrlTemplate == this@UserInfoImpl.imageUrlTemplate &&
                    this.isUsesVat == this@UserInfoImpl.isUsesVat &&
                    this.defaultVatPercentage == this@UserInfoImpl.defaultVatPercentage &&
                    this.allowedVATPercentages == this@UserInfoImpl.allowedVATPercentages &&
                    this.availableTaxCodes == this@UserInfoImpl.availableTaxCodes &&
                    this.defaultTaxCode == this@UserInfoImpl.defaultTaxCode &&
                    this.vatNumber == this@UserInfoImpl.vatNumber &&
                    this.cashDenominatorRoundingHint == this@UserInfoImpl.cashDenominatorRoundingHint &&
                    this.countryCallingCode == this@UserInfoImpl.countryCallingCode &&
                    this.terminalLocaleString == this@UserInfoImpl.terminalLocaleString &&
                    this.countryId == this@UserInfoImpl.countryId &&
                    this.betaFeatures == this@UserInfoImpl.betaFeatures &&
                    this.features == this@UserInfoImpl.features &&
                    this.access == this@UserInfoImpl.access &&
                    this.organizationSettings == this@UserInfoImpl.organizationSettings &&
                    this.userUUID == this@UserInfoImpl.userUUID &&
                    this.organizationUUID == this@UserInfoImpl.organizationUUID &&
                    this.isNeedKyc == this@UserInfoImpl.isNeedKyc &&
                    this.isNeedDocUpload == this@UserInfoImpl.isNeedDocUpload &&
                    this.isShowAdvance == this@UserInfoImpl.isShowAdvance &&
                    this.enabledPaymentTypes == this@UserInfoImpl.enabledPaymentTypes &&
                    this.isGetStartedList == this@UserInfoImpl.isGetStartedList &&
                    this.gratuityAmountMaxPercentage == this@UserInfoImpl.gratuityAmountMaxPercentage &&
                    this.taxationMode == this@UserInfoImpl.taxationMode &&
                    this.taxationType == this@UserInfoImpl.taxationType
            }
        } else {
            // Any other type, including another UserInfo implementation, is never equal.
            false
        }
    }

    override fun hashCode(): Int {
        // Hashes exactly the fields equals compares, keeping equal instances at equal hash codes;
        // lists and sets contribute by content.
        return Objects.hash(
            publicName,
            username,
            timeZoneId,
            cashDenominators,
            currency,
            isCashRegisterOpen,
            hasCashRegister,
            isCashRegisterAdmin,
            emailAddress,
            imageUrlTemplate,
            isUsesVat,
            defaultVatPercentage,
            allowedVATPercentages,
            availableTaxCodes,
            defaultTaxCode,
            vatNumber,
            cashDenominatorRoundingHint,
            countryCallingCode,
            terminalLocaleString,
            countryId,
            betaFeatures,
            features,
            access,
            organizationSettings,
            userUUID,
            organizationUUID,
            isNeedKyc,
            isNeedDocUpload,
            isShowAdvance,
            enabledPaymentTypes,
            isGetStartedList,
            gratuityAmountMaxPercentage,
            taxationMode,
            taxationType
        )
    }

    // Naming the companion CREATOR gives the class the static CREATOR field that Parcelable
    // unmarshalling looks up by reflection.
    companion object CREATOR : Parcelable.Creator<UserInfoImpl> {
        override fun createFromParcel(parcel: Parcel): UserInfoImpl {
            return UserInfoImpl(parcel)
        }

        override fun newArray(size: Int): Array<UserInfoImpl?> {
            // The array comes back filled with nulls for the caller to populate.
            return arrayOfNulls(size)
        }
    }
}
