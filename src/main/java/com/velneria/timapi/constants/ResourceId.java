package com.velneria.timapi.constants;

/**
 * Id of the resource to display
 */
public enum ResourceId {
	/** Enter mileage amount **/
	ENTER_MILEAGE,
	/** Enter car number **/
	ENTER_CAR_NUMBER,
	/** Enter driver code **/
	ENTER_DRIVER_CODE,
	/** Enter fleet id number **/
	ENTER_FLEET_ID,
	/** Select pump **/
	SELECT_PUMP,
	/** Select wash point **/
	SELECT_WASHING_STATION,
	/** Select wash program **/
	SELECT_PROGRAM,
	/** Select product **/
	SELECT_PRODUCT,
	/** Load credit card **/
	LOAD_CARD,
	/** Show "Read code" message on cashbox screen (reservation code entry) **/
	READ_CODE,
	/** Show "Check code" message on cashbox screen **/
	CHECK_CODE,
	/** Enter additional info number **/
	ENTER_ADDITIONAL_INFORMATION,
	/** Must enter cost center information **/
	ENTER_COST_CENTER,
	/** Must enter employee number information **/
	ENTER_EMPLOYEE_NUMBER,
	/** Must enter the license plate prior to refuelling **/
	ENTER_LICENSE_PLATE,
	/** Must enter the project number information **/
	ENTER_PROJECT_NUMBER,
	/** Welcome screen: print reset entity data **/
	PETROL_PRINT_RECEIPT,
	/** Welcome screen: remove card warning **/
	PETROL_REMOVE_CARD,
	/** Welcome screen: terminal out-of-order **/
	PETROL_OUT_OF_ORDER,
	/** Welcome screen: invalid entry **/
	PETROL_INVALID_ENTRY,
	/** Card selection: process card at the pump **/
	PETROL_REFUEL_AT_PUMP,
	/** Card selection: wait for available pump/shop cashbox **/
	PETROL_SEE_OTHER_SCREEN,
	/** Card selection: please refuel next to the payment terminal **/
	PETROL_PLEASE_REFUEL,
	/** Card selection: please refuel next to the payment terminal for an amount of ... **/
	PETROL_PLEASE_REFUEL_FOR_AMT,
	/** Card selection: please insert card **/
	PETROL_INSERT_CARD,
	/** Please wait while reading the card at the pump **/
	PETROL_PLEASE_WAIT,
	/** PIN entry: last try **/
	PETROL_LAST_CODE_TRY,
	/** PIN entry: n tries left **/
	PETROL_CODE_TRIES_LEFT,
	/** PIN entry: pin entiry limit exceeded **/
	PETROL_NO_CODE_TRIES_LEFT,
	/** PIN entry: incorrect pin entered (tank code dummy) **/
	PETROL_CODE_INCORRECT,
	/** Tank code entry: last try dummy **/
	PETROL_LAST_TANKCODE_TRY,
	/** Tank code entry: tries dummy left **/
	PETROL_TANKCODE_TRIES_LEFT,
	/** Tank code entry: tank code try limit exceeded **/
	PETROL_NO_TANKCODE_TRIES_LEFT,
	/** PIN entry: incorrect tank code entered **/
	PETROL_TANKCODE_INCORRECT,
	/** Card verification: card inverted **/
	PETROL_CARD_INVERTED,
	/** Card verification: card out of order **/
	PETROL_CARD_OUT_OF_ORDER,
	/** Card verification: card not authorised **/
	PETROL_CARD_NOT_AUTHORISED,
	/** Card verification: card unknown **/
	PETROL_CARD_UNKNOWN,
	/** Card verification: card expired **/
	PETROL_CARD_EXPIRED,
	/** Card verification: card blocked **/
	PETROL_CARD_BLOCKED,
	/** Card verification: card refused **/
	PETROL_CARD_REFUSED,
	/** Card verification: card refused by the host **/
	PETROL_CARD_REFUSED_BY_HOST,
	/** Card verification: card refused by terminal: transaction in progress **/
	PETROL_CARD_TRX_IN_PROGRESS,
	/** Card verification: card refused by host: Card withOUT payment function on OUTDOOR **/
	PETROL_CARD_WITHOUT_PAYMENT_FUNCTION,
	/** Card verification: card refused by terminal: operation aborted **/
	PETROL_CARD_OPERATION_ABORTED,
	/** Card verification: card refused by host: products not allowed on this card **/
	PETROL_CARD_PRODUCT_NOT_ALLOWED,
	/** Card verification: card refused by terminal: products not available on this card **/
	PETROL_CARD_PRODUCT_NOT_AVAILABLE,
	/** Card verification: card refused by terminal: amount too low to pay at the autopay machine **/
	PETROL_CARD_AMOUNT_TOO_LOW,
	/** Card verification: card refused by terminal: transaction still in progress **/
	PETROL_CARD_TRANSCTION_STILL_IN_PROGRESS,
	/** Card verification: limit of transactions, amounts, or products today has been exceeded (host) **/
	PETROL_CARD_LIMIT_REACHED,
	/** Card verification: card refused by host: OUTDOOR-personalisation-card = OUTDOOR-personalisation above **/
	PETROL_CARD_PERSONALISATION_CARD,
	/** Card verification: card with dual-card system **/
	PETROL_CARD_DUAL_CARD_SYSTEM,
	/** Card verification: insert second card **/
	PETROL_CARD_INSERT_SECOND_CARD,
	/** Card verification: insert second card (dual-card system) **/
	PETROL_CARD_DUAL_CARD_SYSTEM_INSERT_SECOND_CARD,
	/** Pump not available: please use an other pump **/
	PETROL_PUMP_NOT_AVAILABLE,
	/** Pump not available: All pumps occupied or no pump for the transaction type free **/
	PETROL_PUMP_NO_PUMP_FREE,
	/** Pump stops refueling **/
	PETROL_PUMP_STOPPED_REFUELING,
	/** Refueling in progress at the pump **/
	PETROL_PUMP_REFUELING_IN_PROGRESS,
	/** Selected Performance not possible at the pump **/
	PETROL_PUMP_PRODUCT_NOT_AVAILABLE,
	/** Dialogue aborted **/
	PETROL_PUMP_REFUELING_ABORTED,
	/** Dialogue aborted: please select a program at the pump **/
	PETROL_PUMP_PRESS_OK,
	/** Welcome screen: select language, card, or type of payment CLOSEd **/
	PETROL_WELCOME_CLOSED,
	/** Welcome screen: select language, card, or type of payment **/
	PETROL_WELCOME,
	/** Welcome screen: select language, card, or type of payment OPEN **/
	PETROL_WELCOME_SHOP_OPEN,
	/** Banknote acceptance: insert a banknote or press OK (if cashbox closed, allow to use cards) **/
	PETROL_BANKNOTE_INSERT_BANKNOTE,
	/** Banknote acceptance: credit exceeded, press OK to receive back amount, then insert a banknote. (if cashbox closed, allow to use cards) **/
	PETROL_BANKNOTE_CREDIT_AMOUNT_PAYBACK,
	/** Banknote acceptance: credit exceeded, insert a banknote (if cashbox closed, allow to use cards) **/
	PETROL_BANKNOTE_CREDIT_AMOUNT_INSERT_BANKNOTE,
	/** Banknote acceptance: no credit exceeded, select card paym. at cashbox or pump (if cashbox closed, allow to use cards) **/
	PETROL_BANKNOTE_NO_CREDIT,
	/** Banknote acceptance: pay with banknote or credit card at the pump or in cashbox **/
	PETROL_BANKNOTE_OR_CARDS,
	/** Banknote acceptance: deactivate card payment, only banknotes are allowed (cashbox OPEN or CLOSEd) **/
	PETROL_BANKNOTE_ONLY,
	/** Banknote acceptance: deactivate banknote payment, only credit cards are allowed (cashbox OPEN or CLOSEd) **/
	PETROL_BANKNOTE_CARDS_ONLY,
	/** Banknote acceptance: credit exceeded, press OK at the pump and drive off, then insert a banknote. (OUTDOOR) **/
	PETROL_BANKNOTE_CREDIT_AMOUNT_PUMP_PRESS_OK,
	/** Payment confirmation: Pay in shop **/
	PETROL_PAYMENT_IN_SHOP,
	/** Payment confirmation: Pay in shop: Please press OK **/
	PETROL_PAYMENT_IN_SHOP_PRESS_BTN,
	/** Payment confirmation: Pay at pump: Please press OK **/
	PETROL_PAYMENT_AT_PUMP_PRESS_BTN,
	/** Payment confirmation: Please select either a pay booth or a pump  (if cashbox closed, this is not allowed ...) **/
	PETROL_PAYMEN_SELECT_SHOP_PUMPT,
	/** Payment confirmation: Payment process is performed on another display **/
	PETROL_PAYMEN_SEE_OTHER_DISPLAY,
	/** Print receipt after transaction: The receipt printer is not available **/
	PETROL_PRINT_RECEIPT_NOT_AVAILABLE,
	/** Print receipt after transaction: The receipt printer is not available. To reprint the receipt next to the payment terminal **/
	PETROL_PRINT_PRESS_KEY_FOR_SAFE_RECEIPT,
	/** Print receipt after transaction: The receipt printer is not available. Out-of-order notice has been placed at the pump **/
	PETROL_PRINT_OUT_OF_ORDER,
	/** Print receipt after transaction: The receipt is being printed **/
	PETROL_PRINT_RECEIPT_IN_PRINT,
	/** Print receipt after transaction: VAS **/
	PETROL_VAS,
	/** After successful VAS transaction: Amount is being checked (scan code) **/
	PETROL_VAS_AMOUNT_CHECKING_SCANCODE,
	/** After successful VAS transaction: Please wait while checking the scan code **/
	PETROL_VAS_WAIT_CHECKING_SCANCODE,
	/** After successful VAS transaction: The voucher has already been used **/
	PETROL_VAS_VOUCHER_USED_UP,
	/** After successful VAS transaction: The voucher is invalid or blocked **/
	PETROL_VAS_VOUCHER_INVALID_BLOCKED,
	/** After successful VAS transaction: The voucher expired **/
	PETROL_VAS_VOUCHER_EXPIRED,
	/** After successful VAS transaction: The voucher cannot be evaluated **/
	PETROL_VAS_VOUCHER_CANNOT_BE_EVALUATED,
	/** After successful VAS transaction: A Cumulus card has been scanned. **/
	PETROL_VAS_CUMULUS_SCANNED,
	/** After successful VAS transaction: A discount bon has been scanned. **/
	PETROL_VAS_DISCOUNT_BON_SCANNED,
	/** After successful VAS transaction: No valid scan code has been scanned. Please scan an Cumulus card or a valid discount coupon. **/
	PETROL_VAS_ENTER_SCANCODE,
	/** After successful VAS transaction: Discount coupon is not yet active, please take note of the offer validity period. **/
	PETROL_VAS_DISCOUNT_VOUCHER_NOT_ACTIVE,
	/** After successful VAS transaction: A CLUBsmart ID has been scanned, please scan a discount coupon. **/
	PETROL_VAS_CLUBSMART_SCANNED,
	/** After successful VAS transaction: GiftCard Code was refused, as GiftCard is already active. **/
	PETROL_VAS_GIFTCARD_ALREADY_ACTIVE,
	/** After successful VAS transaction: GiftCard code was refused, as GiftCard is not possible. **/
	PETROL_VAS_GIFTCARD_NOT_POSSIBLE,
	/** Maintenance, errors & warnings: Service required **/
	PETROL_MAINTENANCE_SERVICE_REQUIRED,
	/** Maintenance, errors & warnings: "Technical problem with the autopay terminal" **/
	PETROL_MAINTENANCE_TECHNICAL_PROBLEM,
	/** Maintenance, errors & warnings: Please close/open the door. **/
	PETROL_MAINTENANCE_DOOR_OPEN,
	/** Maintenance, errors & warnings: Communication failure. **/
	PETROL_MAINTENANCE_COMM_FAILURE,
	/** Maintenance, errors & warnings: Host out of order. **/
	PETROL_MAINTENANCE_HOST_OUT_OF_ORDER,
	/** The selected prepaid card does not have enough remaining credit. Please use another card or top-up your prepaid card at our customer support first **/
	NO_RECHARGE_CARD,
	/** Show mobile phone number with amount */
	SHOW_PHONE_NUMBER_WITH_AMOUNT,
	/** Please enter mobile or prepaid number */
	ENTER_PHONE_OR_PREPAID_NUMBER,
	/** length of the mobile or prepaid number is too long */
	PHONE_NUMBER_TOO_LONG,
	/** length of the mobile or prepaid number is too short */
	PHONE_NUMBER_TOO_SHORT,
	/** Please enter your mobile phone number */
	ENTER_PHONE_NUMBER,
	/** please wait */
	PLEASE_WAIT,
	/** Processing was declined */
	PROCESSING_DECLINED,
	/** Processing was okay */
	PROCESSING_OK,
	/** Register card message */
	REGISTER_CARD,
	/** Welcome, your card is being verified and authorised CASH activated */
	WELCOME_CARD,
	/** show mobile phone */
	SHOW_PHONE_NUMBER,
	/** Show a dialog which is necessary for an inter account credit transfer at the ATM **/
	INTER_ACCOUNT_TRANSFER,
	/** Show a dialog which is necessary for manual confirmation of an inter account credit transfer at the ATM **/
	INTER_ACCOUNT_TRANSFER_CONFIRMATION,
	/** Show a dialog which is necessary for a reduction of an account at the ATM **/
	DISBURSEMENT_FROM_ACCOUNT,
	/** Show a dialog which is necessary for a classic deposit function at the ATM **/
	DEPOSIT_OWN_ACCOUNT,
	/** Show no screen **/
	EMPTY_DIALOG,
	/** Show acknowledgement for a received ActionRequest **/
	PACKET_ACKNOWLEDGEMENT,
	/** Show pin entry on screen **/
	PIN_ENTRY,

	/** Show the banking welcome screen; print out of order information **/
	BANKING_INSERT_CARD,
	/** Show a pin check screen **/
	BANKING_PIN_CHECK,
	/** Show a saldo check screen **/
	BANKING_SHOW_SALDO,
	/** Show information for amount confirmation of the user; amount confirmation or cancellation **/
	BANKING_CONFIRM_AMOUNT,
	/** Please take the card **/
	BANKING_REMOVE_CARD,
	/** Show a general banking advertisement/branding dialog **/
	BANKING_WELCOME,

	/** Indicates that the PIN protection is afterwards not activated on the card.**/
	COMMON_REGULAR,
	/** Processing in progres...**/
	COMMON_PLEASE_WAIT,
	/** Saving card data...**/
	COMMON_DATA_SAVED,
	/** Card initialization in progress...**/
	COMMON_CARD_INITIALIZED,
	/** Card is about to be deinitialized .**/
	COMMON_CARD_DEINITIALIZED,
	/** Remove card message **/
	COMMON_REMOVE_CARD
}
