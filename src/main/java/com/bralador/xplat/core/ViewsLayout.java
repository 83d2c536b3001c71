package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/***
 * Structure describing which directories correspond to each view
 */
public final class ViewsLayout implements Parcelable {
	
	/* Accounts page directories */
	
	/** List of core lib directories to request for single account overview */
	final ArrayList<String> singleCashAccount;

	/** List of core lib directories to request for single cash account summary */
	final ArrayList<String> singleCashSummary;

	/** List of core lib directories to request for single account cash details */
	final ArrayList<String> singleCashDetailCash;

	/** List of core lib directories to request for single account cash positions */
	final ArrayList<String> singleCashDetailPositions;

	/** List of core lib directories to request for single account cash buying power details */
	final ArrayList<String> singleCashDetailBuyingPower;

	/** List of core lib directories to request for single margin account overview */
	final ArrayList<String> singleMarginCashAccount;

	/** List of core lib directories to request for single account margin summary */
	final ArrayList<String> singleMarginCashSummary;

	/** List of core lib directories to request for single margin account cash details */
	final ArrayList<String> singleMarginDetailCash;

	/** List of core lib directories to request for single margin account positions */
	final ArrayList<String> singleMarginDetailPositions;

	/** List of core lib directories to request for single margin account margin details */
	final ArrayList<String> singleMarginDetailMargin;

    /** List of core lib directories to request for single margin account buying power details */
    final ArrayList<String> singleMarginDetailBuyingPower;

	/** List of core lib directories to request for combined account overview */
	final ArrayList<String> combinedAccount;

	/** List of core lib directories to request for combined account summary */
	final ArrayList<String> combinedSummary;

	/** List of core lib directories to request for combined account details */
	final ArrayList<String> combinedDetailAccounts;

	/** List of core lib directories to request for combined account cash details */
	final ArrayList<String> combinedDetailCash;

	/** List of core lib directories to request for combined account positions */
	final ArrayList<String> combinedDetailPositions;

    /** List of core lib directories to request for combined account buying power details */
    final ArrayList<String> combinedDetailBuyingPower;

	/** List of core lib directories to request for combined account margin details */
	final ArrayList<String> combinedDetailMargin;

	/* End Accounts page directories */


	/* Trade page directories */
    /** List of core lib directories to request for trade ticket quote */
    final ArrayList<String> tradeTicketQuote;

    /** List of core lib directories to request for trade ticket quote letter index */
    final ArrayList<String> tradeTicketQuoteLetterIndex;

    /** List of core lib directories to request for trade ticket mutual fund drip */
    final ArrayList<String> tradeTicketMutualFundDrip;

    /** List of core lib directories to request for trade ticket mutual fund header */
    final ArrayList<String> tradeTicketMutualFundHeader;

    /** List of core lib directories to request for trade ticket stock edit cash account */
    final ArrayList<String> tradeTicketStockEditCashAccount;

    /** List of core lib directories to request for trade ticket stock review cash account */
    final ArrayList<String> tradeTicketStockReviewCashAccount;

    /** List of core lib directories to request for trade ticket option edit cash account */
    final ArrayList<String> tradeTicketOptionEditCashAccount;

    /** List of core lib directories to request for trade ticket option review cash account */
    final ArrayList<String> tradeTicketOptionReviewCashAccount;

    /** List of core lib directories to request for trade ticket stock edit margin account */
    final ArrayList<String> tradeTicketStockEditMarginAccount;

    /** List of core lib directories to request for trade ticket stock review margin account */
    final ArrayList<String> tradeTicketStockReviewMarginAccount;

    /** List of core lib directories to request for trade ticket option edit margin account */
    final ArrayList<String> tradeTicketOptionEditMarginAccount;

    /** List of core lib directories to request for trade ticket option review margin account */
    final ArrayList<String> tradeTicketOptionReviewMarginAccount;

    /** List of core lib directories to request for trade ticket review pink sheet otc */
    final ArrayList<String> tradeTicketReviewPinkSheetOtc;

    /** List of core lib directories to request for trade ticket tax lot method */
    final ArrayList<String> tradeTicketTaxLotMethod;

    /** List of core lib directories to request for transfer funds cash account */
    final ArrayList<String> transferFundsCashAccount;

    /** List of core lib directories to request for transfer funds margin account */
    final ArrayList<String> transferFundsMarginAccount;

    /** List of core lib directories to request for trade ticket mutual fund breakpoint message */
    final ArrayList<String> tradeTicketMutualFundBreakpointMessage;

    /** List of core lib directories to request for check deposit status */
    final ArrayList<String> checkDepositStatus;
    /* End Trade page directories */

	final ArrayList<String> quoteDetailsSmartText;

	/**
	 * Parceled in slot 38, between quoteDetailsSmartText and xraySectors. Fields are declared in
	 * the same order as the constructor parameters and the parcel slots, which keeps the three
	 * sequences easy to compare.
	 */
	final ArrayList<String> bracketAlert;

    /* XRay page directories */
    final ArrayList<String> xraySectors;
    /**
     * Slot 40, the last list in the parcel.
     */
    final ArrayList<String> xrayTypes;
    /* End XRay page directories */

	/**
	 * Constructor
	 * 
     * @param singleCashAccount        List of core lib directories to request for single account overview
     * @param singleCashSummary        List of core lib directories to request for single cash account summary
     * @param singleCashDetailCash     List of core lib directories to request for single account cash details
     * @param singleCashDetailPositions
     *                                 List of core lib directories to request for single account cash
     *                                 positions
     * @param singleCashDetailBuyingPower
     *                                 List of core lib directories to request for single account cash
     *                                 buying power details
     * @param singleMarginCashAccount  List of core lib directories to request for single margin
     *                                 account overview
     * @param singleMarginCashSummary  List of core lib directories to request for single account
     *                                 margin summary
     * @param singleMarginDetailCash   List of core lib directories to request for single margin
     *                                 account cash details
     * @param singleMarginDetailPositions
     *                                 List of core lib directories to request for single margin
     *                                 account positions
     * @param singleMarginDetailMargin List of core lib directories to request for single margin
     *                                 account margin details
     * @param singleMarginDetailBuyingPower
     *                                 List of core lib directories to request for single margin
     *                                 account buying power details
     * @param combinedAccount          List of core lib directories to request for combined account
     *                                 overview
     * @param combinedSummary          List of core lib directories to request for combined account
     *                                 summary
     * @param combinedDetailAccounts   List of core lib directories to request for combined account
     *                                 details
     * @param combinedDetailCash       List of core lib directories to request for combined account
     *                                 cash details
     * @param combinedDetailPositions  List of core lib directories to request for combined account
     *                                 positions
     * @param combinedDetailBuyingPower
     *                                 List of core lib directories to request for combined account
     *                                 buying power details
     * @param combinedDetailMargin     List of core lib directories to request for combined account
     *                                 margin details
     * @param tradeTicketQuote         List of core lib directories to request for trade ticket
     *                                 quote
     * @param tradeTicketQuoteLetterIndex
     *                                 List of core lib directories to request for trade ticket
     *                                 quote letter index
     * @param tradeTicketMutualFundDrip
     *                                 List of core lib directories to request for trade ticket
     *                                 mutual fund drip
     * @param tradeTicketMutualFundHeader
     *                                 List of core lib directories to request for trade ticket
     *                                 mutual fund header
     * @param tradeTicketStockEditCashAccount
     *                                 List of core lib directories to request for trade ticket edit
     *                                 stock cash account
     * @param tradeTicketStockReviewCashAccount
     *                                 List of core lib directories to request for trade ticket
     *                                 review stock cash account
     * @param tradeTicketOptionEditCashAccount
     *                                 List of core lib directories to request for trade ticket edit
     *                                 option cash account
     * @param tradeTicketOptionReviewCashAccount
     *                                 List of core lib directories to request for trade ticket
     *                                 review option cash account
     * @param tradeTicketStockEditMarginAccount
     *                                 List of core lib directories to request for trade ticket edit
     *                                 margin stock account
     * @param tradeTicketStockReviewMarginAccount
     *                                 List of core lib directories to request for trade ticket
     *                                 review margin stock account
     * @param tradeTicketOptionEditMarginAccount
     *                                 List of core lib directories to request for trade ticket edit
     *                                 margin option account
     * @param tradeTicketOptionReviewMarginAccount
     *                                 List of core lib directories to request for trade ticket
     *                                 review margin option account
     * @param tradeTicketReviewPinkSheetOtc
     *                                 List of core lib directories to request for trade ticket
     *                                 review pink sheet otc
     * @param tradeTicketTaxLotMethod  List of core lib directories to request for trade ticket tax
     *                                 lot method
     * @param transferFundsCashAccount List of core lib directories to request for transfer funds to
     *                                 cash account
     * @param transferFundsMarginAccount
     *                                 List of core lib directories to request for transfer funds to
     *                                 margin account
     * @param tradeTicketMutualFundBreakpointMessage
     *                                 List of core lib directories to request for trade ticket
     *                                 mutual fund breakpoint message
     * @param checkDepositStatus       List of core lib directories to request for check deposit status
     * @param quoteDetailsSmartText    List of core lib directories for Quote Details smart text
     * @param bracketAlert             List of core lib directories to request for bracket alert
     * @param xraySectors              List of core lib directories to request for XRay sectors page
     * @param xrayTypes                List of core lib directories to request for XRay types page
     */
	public ViewsLayout(@Nonnull ArrayList<String> singleCashAccount,
					   @Nonnull ArrayList<String> singleCashSummary,
					   @Nonnull ArrayList<String> singleCashDetailCash,
					   @Nonnull ArrayList<String> singleCashDetailPositions,
					   @Nonnull ArrayList<String> singleCashDetailBuyingPower,
					   @Nonnull ArrayList<String> singleMarginCashAccount,
					   @Nonnull ArrayList<String> singleMarginCashSummary,
					   @Nonnull ArrayList<String> singleMarginDetailCash,
					   @Nonnull ArrayList<String> singleMarginDetailPositions,
					   @Nonnull ArrayList<String> singleMarginDetailMargin,
					   @Nonnull ArrayList<String> singleMarginDetailBuyingPower,
					   @Nonnull ArrayList<String> combinedAccount,
					   @Nonnull ArrayList<String> combinedSummary,
					   @Nonnull ArrayList<String> combinedDetailAccounts,
					   @Nonnull ArrayList<String> combinedDetailCash,
					   @Nonnull ArrayList<String> combinedDetailPositions,
					   @Nonnull ArrayList<String> combinedDetailBuyingPower,
					   @Nonnull ArrayList<String> combinedDetailMargin,
					   @Nonnull ArrayList<String> tradeTicketQuote,
					   @Nonnull ArrayList<String> tradeTicketQuoteLetterIndex,
					   @Nonnull ArrayList<String> tradeTicketMutualFundDrip,
					   @Nonnull ArrayList<String> tradeTicketMutualFundHeader,
					   @Nonnull ArrayList<String> tradeTicketStockEditCashAccount,
					   @Nonnull ArrayList<String> tradeTicketStockReviewCashAccount,
					   @Nonnull ArrayList<String> tradeTicketOptionEditCashAccount,
					   @Nonnull ArrayList<String> tradeTicketOptionReviewCashAccount,
					   @Nonnull ArrayList<String> tradeTicketStockEditMarginAccount,
					   @Nonnull ArrayList<String> tradeTicketStockReviewMarginAccount,
					   @Nonnull ArrayList<String> tradeTicketOptionEditMarginAccount,
					   @Nonnull ArrayList<String> tradeTicketOptionReviewMarginAccount,
					   @Nonnull ArrayList<String> tradeTicketReviewPinkSheetOtc,
					   @Nonnull ArrayList<String> tradeTicketTaxLotMethod,
					   @Nonnull ArrayList<String> transferFundsCashAccount,
					   @Nonnull ArrayList<String> transferFundsMarginAccount,
					   @Nonnull ArrayList<String> tradeTicketMutualFundBreakpointMessage,
					   @Nonnull ArrayList<String> checkDepositStatus,
					   @Nonnull ArrayList<String> quoteDetailsSmartText,
					   @Nonnull ArrayList<String> bracketAlert,
					   @Nonnull ArrayList<String> xraySectors,
					   @Nonnull ArrayList<String> xrayTypes) {
		// The constructor keeps the caller's list objects as they are, with no copy and no null
		// check. @Nonnull states the contract but does not enforce it, so a null argument is
		// stored and only fails later, for example in writeToParcel or in a caller of the getter.
		// Changes the caller later makes to a passed list show through the matching getter and in
		// what writeToParcel writes.
		this.singleCashAccount = singleCashAccount;
		this.singleCashSummary = singleCashSummary;
		this.singleCashDetailCash = singleCashDetailCash;
		this.singleCashDetailPositions = singleCashDetailPositions;
		this.singleCashDetailBuyingPower = singleCashDetailBuyingPower;
		this.singleMarginCashAccount = singleMarginCashAccount;
		this.singleMarginCashSummary = singleMarginCashSummary;
		this.singleMarginDetailCash = singleMarginDetailCash;
		this.singleMarginDetailPositions = singleMarginDetailPositions;
		this.singleMarginDetailMargin = singleMarginDetailMargin;
		this.singleMarginDetailBuyingPower = singleMarginDetailBuyingPower;
		this.combinedAccount = combinedAccount;
		this.combinedSummary = combinedSummary;
		this.combinedDetailAccounts = combinedDetailAccounts;
		this.combinedDetailCash = combinedDetailCash;
		this.combinedDetailPositions = combinedDetailPositions;
		this.combinedDetailBuyingPower = combinedDetailBuyingPower;
		this.combinedDetailMargin = combinedDetailMargin;
		this.tradeTicketQuote = tradeTicketQuote;
		this.tradeTicketQuoteLetterIndex = tradeTicketQuoteLetterIndex;
		this.tradeTicketMutualFundDrip = tradeTicketMutualFundDrip;
		this.tradeTicketMutualFundHeader = tradeTicketMutualFundHeader;
		this.tradeTicketStockEditCashAccount = tradeTicketStockEditCashAccount;
		this.tradeTicketStockReviewCashAccount = tradeTicketStockReviewCashAccount;
		this.tradeTicketOptionEditCashAccount = tradeTicketOptionEditCashAccount;
		this.tradeTicketOptionReviewCashAccount = tradeTicketOptionReviewCashAccount;
		this.tradeTicketStockEditMarginAccount = tradeTicketStockEditMarginAccount;
		this.tradeTicketStockReviewMarginAccount = tradeTicketStockReviewMarginAccount;
		this.tradeTicketOptionEditMarginAccount = tradeTicketOptionEditMarginAccount;
		this.tradeTicketOptionReviewMarginAccount = tradeTicketOptionReviewMarginAccount;
		this.tradeTicketReviewPinkSheetOtc = tradeTicketReviewPinkSheetOtc;
		this.tradeTicketTaxLotMethod = tradeTicketTaxLotMethod;
		this.transferFundsCashAccount = transferFundsCashAccount;
		this.transferFundsMarginAccount = transferFundsMarginAccount;
		this.tradeTicketMutualFundBreakpointMessage = tradeTicketMutualFundBreakpointMessage;
		this.checkDepositStatus = checkDepositStatus;
		this.quoteDetailsSmartText = quoteDetailsSmartText;
		this.bracketAlert = bracketAlert;
		this.xraySectors = xraySectors;
		this.xrayTypes = xrayTypes;
	}

	/**
	 * Access the singleCashAccount object.
	 *
	 * @return List of core lib directories to request for single cash account overview
	 */
	@Nonnull public ArrayList<String> getSingleCashAccount() {
		// Returns the stored list itself, not a copy; this holds for every getter in this class.
		// Adding or removing directories through it changes this layout for everyone holding it,
		// even though the field is final. Final only fixes which list is referenced.
		return singleCashAccount;
	}

	/**
	 * Access the singleCashSummary object.
	 *
	 * @return List of core lib directories to request for single cash account summary
	 */
	@Nonnull public ArrayList<String> getSingleCashSummary() {
		return singleCashSummary;
	}

	/**
	 * Access the singleCashDetailCash object.
	 *
	 * @return List of core lib directories to request for single cash account cash details
	 */
	@Nonnull public ArrayList<String> getSingleCashDetailCash() {
		return singleCashDetailCash;
	}

	/**
	 * Access the singleCashDetailPositions object.
	 *
	 * @return List of core lib directories to request for single cash account positions
	 */
	@Nonnull public ArrayList<String> getSingleCashDetailPositions() {
		return singleCashDetailPositions;
	}

	/**
	 * Access the singleCashDetailBuyingPower object.
	 *
	 * @return List of core lib directories to request for single cash account buying power details
	 */
	@Nonnull public ArrayList<String> getSingleCashDetailBuyingPower() {
		return singleCashDetailBuyingPower;
	}

	/**
	 * Access the singleMarginCashAccount object.
	 *
	 * @return List of core lib directories to request for single margin account overview
	 */
	@Nonnull public ArrayList<String> getSingleMarginCashAccount() {
		return singleMarginCashAccount;
	}

	/**
	 * Access the singleMarginCashSummary object.
	 *
	 * @return List of core lib directories to request for single margin account summary
	 */
	@Nonnull public ArrayList<String> getSingleMarginCashSummary() {
		return singleMarginCashSummary;
	}

	/**
	 * Access the singleMarginDetailCash object.
	 *
	 * @return List of core lib directories to request for single margin account cash details
	 */
	@Nonnull public ArrayList<String> getSingleMarginDetailCash() {
		return singleMarginDetailCash;
	}

	/**
	 * Access the singleMarginDetailPositions object.
	 *
	 * @return List of core lib directories to request for single margin account positions
	 */
	@Nonnull public ArrayList<String> getSingleMarginDetailPositions() {
		return singleMarginDetailPositions;
	}

	/**
	 * Access the singleMarginDetailMargin object.
	 *
	 * @return List of core lib directories to request for single margin account margin details
	 */
	@Nonnull public ArrayList<String> getSingleMarginDetailMargin() {
		return singleMarginDetailMargin;
	}

    /**
     * Access the singleMarginDetailBuyingPower object.
     *
     * @return List of core lib directories to request for single margin account buying power details
     */
    @Nonnull public ArrayList<String> getSingleMarginDetailBuyingPower() {
        return singleMarginDetailBuyingPower;
    }
	/**
	 * Access the combinedAccount object.
	 *
	 * @return List of core lib directories to request for combined account overview
	 */
	@Nonnull public ArrayList<String> getCombinedAccount() {
		return combinedAccount;
	}

	/**
	 * Access the combinedSummary object.
	 *
	 * @return List of core lib directories to request for combined account summary
	 */
	@Nonnull public ArrayList<String> getCombinedSummary() {
		return combinedSummary;
	}

	/**
	 * Access the combinedDetailAccounts object.
	 *
	 * @return List of core lib directories to request for combined account details
	 */
	@Nonnull public ArrayList<String> getCombinedDetailAccounts() {
		return combinedDetailAccounts;
	}

	/**
	 * Access the combinedDetailCash object.
	 *
	 * @return List of core lib directories to request for combined account cash details
	 */
	@Nonnull public ArrayList<String> getCombinedDetailCash() {
		return combinedDetailCash;
	}

	/**
	 * Access the combinedDetailPositions object.
	 *
	 * @return List of core lib directories to request for combined account positions
	 */
	@Nonnull public ArrayList<String> getCombinedDetailPositions() {
		return combinedDetailPositions;
	}

    /**
     * Access the combinedDetailBuyingPower object.
     *
     * @return List of core lib directories to request for combined account buying power details
     */
    @Nonnull public ArrayList<String> getCombinedDetailBuyingPower() {
        return combinedDetailBuyingPower;
    }

	/**
	 * Access the combinedDetailMargin object.
	 *
	 * @return List of core lib directories to request for combined account margin details
	 */
	@Nonnull public ArrayList<String> getCombinedDetailMargin() {
		return combinedDetailMargin;
	}

	/**
	 * Access the tradeTicketQuote object.
	 *
	 * @return List of core lib directories to request for trade ticket quote
	 */
	@Nonnull public ArrayList<String> getTradeTicketQuote() {
		return tradeTicketQuote;
	}

	/**
	 * Access the tradeTicketQuoteLetterIndex object.
	 *
	 * @return List of core lib directories to request for trade ticket quote letter index
	 */
	@Nonnull public ArrayList<String> getTradeTicketQuoteLetterIndex() {
		return tradeTicketQuoteLetterIndex;
	}

	/**
	 * Access the tradeTicketMutualFundDrip object.
	 *
	 * @return List of core lib directories to request for trade ticket mutual fund drip
	 */
	@Nonnull public ArrayList<String> getTradeTicketMutualFundDrip() {
		return tradeTicketMutualFundDrip;
	}

	/**
	 * Access the tradeTicketMutualFundHeader object.
	 *
	 * @return List of core lib directories to request for trade ticket mutual fund header
	 */
	@Nonnull public ArrayList<String> getTradeTicketMutualFundHeader() {
		return tradeTicketMutualFundHeader;
	}

	/**
	 * Access the tradeTicketStockEditCashAccount object.
	 *
	 * @return List of core lib directories to request for trade ticket edit stock cash account
	 */
	@Nonnull public ArrayList<String> getTradeTicketStockEditCashAccount() {
		return tradeTicketStockEditCashAccount;
	}

	/**
	 * Access the tradeTicketStockReviewCashAccount object.
	 *
	 * @return List of core lib directories to request for trade ticket review stock cash account
	 */
	@Nonnull public ArrayList<String> getTradeTicketStockReviewCashAccount() {
		return tradeTicketStockReviewCashAccount;
	}

	/**
	 * Access the tradeTicketOptionEditCashAccount object.
	 *
	 * @return List of core lib directories to request for trade ticket edit option cash account
	 */
	@Nonnull public ArrayList<String> getTradeTicketOptionEditCashAccount() {
		return tradeTicketOptionEditCashAccount;
	}

	/**
	 * Access the tradeTicketOptionReviewCashAccount object.
	 *
	 * @return List of core lib directories to request for trade ticket review option cash account
	 */
	@Nonnull public ArrayList<String> getTradeTicketOptionReviewCashAccount() {
		return tradeTicketOptionReviewCashAccount;
	}

	/**
	 * Access the tradeTicketStockEditMarginAccount object.
	 *
	 * @return List of core lib directories to request for trade ticket edit stock margin account
	 */
	@Nonnull public ArrayList<String> getTradeTicketStockEditMarginAccount() {
		return tradeTicketStockEditMarginAccount;
	}

	/**
	 * Access the tradeTicketStockReviewMarginAccount object.
	 *
	 * @return List of core lib directories to request for trade ticket review stock margin account
	 */
	@Nonnull public ArrayList<String> getTradeTicketStockReviewMarginAccount() {
		return tradeTicketStockReviewMarginAccount;
	}

	/**
	 * Access the tradeTicketOptionEditMarginAccount object.
	 *
	 * @return List of core lib directories to request for trade ticket edit option margin account
	 */
	@Nonnull public ArrayList<String> getTradeTicketOptionEditMarginAccount() {
		return tradeTicketOptionEditMarginAccount;
	}

	/**
	 * Access the tradeTicketOptionReviewMarginAccount object.
	 *
	 * @return List of core lib directories to request for trade ticket review option margin account
	 */
	@Nonnull public ArrayList<String> getTradeTicketOptionReviewMarginAccount() {
		return tradeTicketOptionReviewMarginAccount;
	}

	/**
	 * Access the tradeTicketReviewPinkSheetOtc object.
	 *
	 * @return List of core lib directories to request for trade ticket review pink sheet otc
	 */
	@Nonnull public ArrayList<String> getTradeTicketReviewPinkSheetOtc() {
		return tradeTicketReviewPinkSheetOtc;
	}

	/**
	 * Access the tradeTicketTaxLotMethod object.
	 *
	 * @return List of core lib directories to request for trade ticket tax lot method
	 */
	@Nonnull public ArrayList<String> getTradeTicketTaxLotMethod() {
		return tradeTicketTaxLotMethod;
	}

	/**
	 * Access the transferFundsCashAccount object.
	 *
	 * @return List of core lib directories to request for transfer funds to cash account
	 */
	@Nonnull public ArrayList<String> getTransferFundsCashAccount() {
		return transferFundsCashAccount;
	}

	/**
	 * Access the transferFundsMarginAccount object.
	 *
	 * @return List of core lib directories to request for transfer funds to margin account
	 */
	@Nonnull public ArrayList<String> getTransferFundsMarginAccount() {
		return transferFundsMarginAccount;
	}

	/**
	 * Access the tradeTicketMutualFundBreakpointMessage object.
	 *
	 * @return List of core lib directories to request for trade ticket mutual fund breakpoint message
	 */
	@Nonnull public ArrayList<String> getTradeTicketMutualFundBreakpointMessage() {
		return tradeTicketMutualFundBreakpointMessage;
	}

    /**
     * Access the checkDepositStatus object.
     *
     * @return List of core lib directories to request for check deposit status
     */
    @Nonnull public ArrayList<String> getCheckDepositStatus() {
        return checkDepositStatus;
    }

	/**
	 * Access the quoteDetailsSmartText
	 *
	 * @return List of core lib directories to request for Quote Details smart text view
	 */
	@Nonnull public ArrayList<String> getQuoteDetailsSmartText() { return quoteDetailsSmartText; }

	/**
	 * Like the other getters, returns the list passed to the constructor or read from the parcel,
	 * not a copy.
	 */
	@Nonnull public ArrayList<String> getBracketAlert() { return bracketAlert; }
    /**
     * Access the XRay sectors object.
     *
     * @return List of core lib directories to request for XRay sectors
     */
    @Nonnull public ArrayList<String> getXraySectors() {
        return xraySectors;
    }

    /**
     * Access the XRay types object.
     *
     * @return List of core lib directories to request for XRay types
     */
    @Nonnull public ArrayList<String> getXrayTypes() {
        return xrayTypes;
    }

	/**
	 * Lists every field in declaration order using each list's own string form. A new field needs
	 * its own entry here, or its directories are left out of this output.
	 */
	@Override public String toString() {
		return "ViewsLayout{" +
				"singleCashAccount=" + singleCashAccount +
				",singleCashSummary=" + singleCashSummary +
				",singleCashDetailCash=" + singleCashDetailCash +
				",singleCashDetailPositions=" + singleCashDetailPositions +
                ",singleCashDetailBuyingPower=" + singleCashDetailBuyingPower +
				",singleMarginCashAccount=" + singleMarginCashAccount +
				",singleMarginCashSummary=" + singleMarginCashSummary +
				",singleMarginDetailCash=" + singleMarginDetailCash +
				",singleMarginDetailPositions=" + singleMarginDetailPositions +
				",singleMarginDetailMargin=" + singleMarginDetailMargin +
                ",singleMarginDetailBuyingPower=" + singleMarginDetailBuyingPower +
				",combinedAccount=" + combinedAccount +
				",combinedSummary=" + combinedSummary +
				",combinedDetailAccounts=" + combinedDetailAccounts +
				",combinedDetailCash=" + combinedDetailCash +
				",combinedDetailPositions=" + combinedDetailPositions +
                ",combinedDetailBuyingPower=" + combinedDetailBuyingPower +
				",combinedDetailMargin=" + combinedDetailMargin +
				",tradeTicketQuote=" + tradeTicketQuote +
				",tradeTicketQuoteLetterIndex=" + tradeTicketQuoteLetterIndex +
				",tradeTicketMutualFundDrip=" + tradeTicketMutualFundDrip +
				",tradeTicketMutualFundHeader=" + tradeTicketMutualFundHeader +
				",tradeTicketStockEditCashAccount=" + tradeTicketStockEditCashAccount +
				",tradeTicketStockReviewCashAccount=" + tradeTicketStockReviewCashAccount +
				",tradeTicketOptionEditCashAccount=" + tradeTicketOptionEditCashAccount +
				",tradeTicketOptionReviewCashAccount=" + tradeTicketOptionReviewCashAccount +
				",tradeTicketStockEditMarginAccount=" + tradeTicketStockEditMarginAccount +
				",tradeTicketStockReviewMarginAccount=" + tradeTicketStockReviewMarginAccount +
				",tradeTicketOptionEditMarginAccount=" + tradeTicketOptionEditMarginAccount +
				",tradeTicketOptionReviewMarginAccount=" + tradeTicketOptionReviewMarginAccount +
				",tradeTicketReviewPinkSheetOtc=" + tradeTicketReviewPinkSheetOtc +
				",tradeTicketTaxLotMethod=" + tradeTicketTaxLotMethod +
				",transferFundsCashAccount=" + transferFundsCashAccount +
				",transferFundsMarginAccount=" + transferFundsMarginAccount +
				",tradeTicketMutualFundBreakpointMessage=" + tradeTicketMutualFundBreakpointMessage +
                ",checkDepositStatus=" + checkDepositStatus +
				",quoteDetailsSmartText=" + quoteDetailsSmartText +
				",bracketAlert=" + bracketAlert +
				",xraySectors=" + xraySectors +
				",xrayTypes=" + xrayTypes +
				'}';
	}
	
	/**
	 * The Android framework looks up a public static final field named CREATOR to rebuild this
	 * type from a Parcel. Renaming or removing it makes unparceling ViewsLayout fail at runtime.
	 */
	public static final Parcelable.Creator<ViewsLayout> CREATOR =
            new Parcelable.Creator<ViewsLayout>() {
                @Override
                public ViewsLayout createFromParcel(Parcel in) {
    				// Each readStringList call takes the next list from the parcel, so the nth
    				// call fills the nth constructor parameter and must pair with the nth
    				// writeList in writeToParcel. The compiler checks that there are 40 arguments,
    				// one per parameter, but it cannot check their order.
    				return new ViewsLayout(
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
    						readStringList(in),
                            readStringList(in),
							readStringList(in),
							readStringList(in),
							readStringList(in),
							readStringList(in),
							readStringList(in),
                            readStringList(in));
                }

                /** Reads the next written list from the parcel into a new list. */
                private ArrayList<String> readStringList(Parcel in) {
                    // A fresh list is made for every slot, so each field of an unparceled layout
                    // is non-null and shares no list with the sender. readList appends to what it
                    // is given, and starting empty keeps one slot's entries from mixing with
                    // another's.
                    ArrayList<String> list = new ArrayList<String>();
                    // readList fills the list with the entries writeList stored for this slot. The
                    // loader passed is the one that loaded the Parcel class, not the app's loader.
                    // That is enough only while the lists hold platform types such as String,
                    // which is all writeToParcel puts in them.
                    in.readList(list, in.getClass().getClassLoader());
                    return list;
                }

                @Override
                public ViewsLayout[] newArray(int size) {
                    // Returns an array of the requested size whose elements are all null; the
                    // caller fills them.
                    return new ViewsLayout[size];
                }
            };

	    @Override
	    public int describeContents() {
	        // The lists hold only strings and no file descriptors, so no content flags are
	        // reported.
	        return 0;
	    }

	    /**
	     * flags is not read, so the bytes written are the same whatever flags the caller passes.
	     */
	    @Override
	    public void writeToParcel(Parcel dest, int flags) {
			// The 40 lists are written in one fixed order with no names or count in front of them.
			// createFromParcel reads them back by position alone, so this sequence must stay
			// identical to the argument order there and in the constructor. Every slot holds the
			// same type, so a swapped or missing line never throws. For example, writing
			// xraySectors after xrayTypes would silently hand the sectors directories to
			// getXrayTypes on the receiving side.
			dest.writeList(singleCashAccount);
			dest.writeList(singleCashSummary);
			dest.writeList(singleCashDetailCash);
			dest.writeList(singleCashDetailPositions);
			dest.writeList(singleCashDetailBuyingPower);
			dest.writeList(singleMarginCashAccount);
			dest.writeList(singleMarginCashSummary);
			dest.writeList(singleMarginDetailCash);
			dest.writeList(singleMarginDetailPositions);
			dest.writeList(singleMarginDetailMargin);
			dest.writeList(singleMarginDetailBuyingPower);
			dest.writeList(combinedAccount);
			dest.writeList(combinedSummary);
			dest.writeList(combinedDetailAccounts);
			dest.writeList(combinedDetailCash);
			dest.writeList(combinedDetailPositions);
			dest.writeList(combinedDetailBuyingPower);
			dest.writeList(combinedDetailMargin);
			// Slot 19, the first of the trade page lists. Slots 1 to 18 are the accounts page
			// lists in field order.
			dest.writeList(tradeTicketQuote);
			dest.writeList(tradeTicketQuoteLetterIndex);
			dest.writeList(tradeTicketMutualFundDrip);
			dest.writeList(tradeTicketMutualFundHeader);
			dest.writeList(tradeTicketStockEditCashAccount);
			dest.writeList(tradeTicketStockReviewCashAccount);
			dest.writeList(tradeTicketOptionEditCashAccount);
			dest.writeList(tradeTicketOptionReviewCashAccount);
			dest.writeList(tradeTicketStockEditMarginAccount);
			dest.writeList(tradeTicketStockReviewMarginAccount);
			dest.writeList(tradeTicketOptionEditMarginAccount);
			dest.writeList(tradeTicketOptionReviewMarginAccount);
			dest.writeList(tradeTicketReviewPinkSheetOtc);
			dest.writeList(tradeTicketTaxLotMethod);
			dest.writeList(transferFundsCashAccount);
			dest.writeList(transferFundsMarginAccount);
			dest.writeList(tradeTicketMutualFundBreakpointMessage);
            dest.writeList(checkDepositStatus);
			// Slot 37; quoteDetailsSmartText and bracketAlert sit between the trade page lists and
			// the two XRay lists in every ordered sequence in this class.
			dest.writeList(quoteDetailsSmartText);
			dest.writeList(bracketAlert);
			dest.writeList(xraySectors);
            // xrayTypes is the 40th and last list written. A list added after it must also be read
            // after the last readStringList call in createFromParcel, or every later slot shifts
            // by one.
            dest.writeList(xrayTypes);
	    }
}
