/*
 * Holds one account's banking status from a BankingStatusDO and turns it into sorted, filtered
 * views of ACH banks, ICT banks, pending transactions and IRA contribution types. The constructor
 * and update both feed the payload into updateData, which rebuilds every derived list and recounts
 * upcoming and inactive transactions. Bank lists are rebuilt before transactions because each
 * transaction is linked to its bank by looking it up in those lists. The nested BankAccount,
 * IraContributionType, AchTransaction and IctTransaction types only keep references to the payload
 * objects, so setters on them write into the shared data. All dates are formatted and parsed
 * through one New York formatter, so they line up with getTodayDate for the today and expired
 * checks.
 */
package com.bralador.mobile.model;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.bralador.mobile.api.model.BankingStatusDO;
import com.bralador.mobile.api.model.BankingStatusDO.AchTransactionDO;
import com.bralador.mobile.api.model.BankingStatusDO.IRAInfoDO;
import com.bralador.mobile.api.model.BankingStatusDO.IctTransactionDO;
import com.bralador.mobile.api.model.BankingStatusDO.InstructionDO;
import com.bralador.mobile.model.LoginSession.Account;
import com.bralador.mobile.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Banking {
	
	/**
	 * These status spellings match the entries of statusList exactly, including case, which
	 * matters because statusList lookups use case-sensitive indexOf.
	 */
	public static final String STATUS_ACTIVE = "ACTIVE";
	public static final String STATUS_EXPIRED = "Expired";
	public static final String STATUS_NEW = "New";
	public static final String STATUS_NOT_KNOWN = "NOT_KNOWN";
	public static final String STATUS_PENDING = "Pending";
	public static final String STATUS_REJECTED = "REJECTED";
	public static final String STATUS_VERIFIED = "Verified";
	
	public static BankTransaction bankTransaction;
	
	/**
	 * Pinned to New York so that a parsed date string lands on midnight of that day in the same
	 * zone that getTodayDate uses; equality tests in isToday depend on this.
	 */
	private static final SimpleDateFormat DF = new SimpleDateFormat("MMM dd yyyy", Locale.US);
	static {
		DF.setTimeZone(TimeZone.getTimeZone("America/New_York"));
	}
	
	private BankingStatusDO data;
	private String error;
	/**
	 * Both counters are reset and recomputed on every updateData call; each pending transaction
	 * adds to exactly one of them.
	 */
	private int upcomingCount = 0;
	private int inactiveCount = 0;
	
	public Banking(BankingStatusDO data, Account acct) {
		this.acct = acct;
		update(data, true);
	}
	
	/**
	 * A non-initial update merges into the existing payload, so it requires an earlier initial
	 * load with non-null data. The IRA list is kept when the new one is null or empty, while both
	 * pending transaction lists are replaced even when the new value is null.
	 */
	public void update(BankingStatusDO data, boolean initialLoad) {
		if (initialLoad) {
			this.data = data;
		} else {
			if (data.iraContributionInfoList != null && data.iraContributionInfoList.size() > 0)
				this.data.iraContributionInfoList = data.iraContributionInfoList;
			this.data.pendingAchTransactions = data.pendingAchTransactions;	
			this.data.pendingIctTransactions = data.pendingIctTransactions;	
		}
		// Derived lists are rebuilt from the merged payload, so any earlier reference to
		// achTransactions or ictTransactions goes stale after this call.
		updateData();
	}
	
	private void updateData() {
		// With no payload the derived lists keep their previous contents, and isError reports
		// true.
		if (data == null) return;
		
		contributionTypes = Lists.newArrayList();
		if (data.iraContributionInfoList!= null) {
			for (IRAInfoDO info: data.iraContributionInfoList)
				contributionTypes.add(contributionToContribution.apply(info));
			// Uses iraContributionComparator, so prior-year types come first and codes that are
			// neither prior nor current year sink to the end.
			Collections.sort(contributionTypes, iraContributionComparator);
		}
		
		if (data.establishedBanks != null && 
				data.establishedBanks.achInstructions != null &&
				data.establishedBanks.achInstructions.instructions != null) {
			achBanks = Lists.newArrayList();
			for (InstructionDO inst: data.establishedBanks.achInstructions.instructions) 
				achBanks.add(instructionToAchBankAccount.apply(inst));
			// Orders ACH banks by where their raw status sits in statusList, e.g. an ACTIVE bank
			// (index 0) before a Pending one (4) before a Verified one (5). The sort is stable, so
			// banks with the same status keep their payload order. Every status here is already in
			// statusList because instructionToAchBankAccount replaced any other value with
			// NOT_KNOWN.
			Collections.sort(achBanks, new Comparator<BankAccount>() {
				public int compare(BankAccount ba1, BankAccount ba2) {
					if (statusList.indexOf(ba1.data.status) > statusList.indexOf(ba2.data.status)) return 1;
					if (statusList.indexOf(ba1.data.status) < statusList.indexOf(ba2.data.status)) return -1;
					return 0;
				}
			});
		} else {
			achBanks = Lists.newArrayList();
		}
		
		if (data.establishedBanks != null && 
				data.establishedBanks.ictInstructions != null &&
				data.establishedBanks.ictInstructions.instructions != null) 
			ictBanks = Lists.transform(data.establishedBanks.ictInstructions.instructions, instructionToIctBankAccount);
		else
			ictBanks = Lists.newArrayList();
		
		// Reset before the loops so repeated updates do not add onto the previous totals.
		upcomingCount = 0;
		inactiveCount = 0;
		
		achTransactions = Lists.newArrayList();
		ictTransactions = Lists.newArrayList();
		
		// Assumes achTransactions inside a non-null pendingAchTransactions is itself non-null.
		if (data.pendingAchTransactions != null)
			for (AchTransactionDO atdo: data.pendingAchTransactions.achTransactions) {
				// Transactions without a transfer account are left out of both the list and the
				// counts.
				if (atdo.transferAccount == null) continue;
				// Matched against BankAccount.getId of achBanks, which is why achBanks must be
				// built first; an unmatched id leaves the transaction's transferAccount null.
				AchTransaction at = new AchTransaction(atdo, acct, getAchAccount(atdo.transferAccount.id));
				achTransactions.add(at);
				if (at.isActive()) 
					upcomingCount++;
				else
					inactiveCount++;
			}
		
		if (data.pendingIctTransactions != null) {
			for (IctTransactionDO itdo: data.pendingIctTransactions.ictTransactions) {
				// Matched on the ICT bank's account number; since IctTransaction.isActive is
				// always true, every ICT transaction adds to upcomingCount.
				IctTransaction it = new IctTransaction(itdo, acct, getIctAccount(itdo.toAccount));
				ictTransactions.add(it);
				if (it.isActive()) 
					upcomingCount++;
				else
					inactiveCount++;
			}
		}
	}

	private final Account acct;
	
	public Account getAccount() { return acct; }
	
	public void setError(String error) { this.error = error; }
	
	public boolean isError() {
		// Reports an error when there is no payload or when setError was given a non-null message.
		return (data == null) ? true : (error == null) ? false : true;
	}
	
	public String getError() { return error; }
	
	public List<IraContributionType> contributionTypes = Lists.newArrayList();
	public List<BankAccount> achBanks = Lists.newArrayList();
	public List<BankAccount> ictBanks = Lists.newArrayList();
	public List<AchTransaction> achTransactions = Lists.newArrayList();
	public List<IctTransaction> ictTransactions = Lists.newArrayList();
	
	/**
	 * First match in sorted order wins; returns null when no type has the given code.
	 */
	public IraContributionType getContributionType(String code) {
		for (IraContributionType ct: contributionTypes)
			if (ct.getCode().equals(code)) return ct;
		return null;
	}
	
	public IraContributionType getPriorYearIraContributionType() {
		for (IraContributionType ct : contributionTypes) {
			if (ct.isPriorYear()) {
				return ct;
			}
		}
		return null;
	}
	
	public IraContributionType getCurrentYearIraContributionType() {
		for (IraContributionType ct : contributionTypes) {
			if (ct.isCurrentYear()) {
				return ct;
			}
		}
		return null;
	}
	
	public boolean isSep(){
		for (IraContributionType ct: contributionTypes) {
			if(ct.isSep()){
				return true;
			}
		}
		return false;
	}
	
	public IraContributionType getSepContributionType () {
		for (IraContributionType ct: contributionTypes) {
			if(ct.isSep()){
				return ct;
			}
		}
		return null;
	}
	
	
	public boolean hasContributionType(String code) {
		for (IraContributionType ct: contributionTypes)
			if (ct.getCode().equals(code)) return true;
		return false;
	}
	
	/**
	 * The restriction and eligibility getters below read the payload directly and require data to
	 * be non-null.
	 */
	public boolean isAchRestricted() {
		return data.achRestricted;
	}
	
	public boolean isIctRestricted() {
		return ! data.ictEligible;
	}
	
	public boolean isIraAccount() {
		return data.iraAccount;
	}
	
	public boolean isIraEligible() {
		return data.iraEligible;
	}

	public int getAchAccountCount() {
		return achBanks.size();
	}
	
	public int getIctAccountCount() {
		return ictBanks.size();
	}
	
	/**
	 * The predicate accepts every element, so the result is a fresh copy of all contribution
	 * types, or null for accounts that isIraIneligibleAccountType rules out.
	 */
	public List<IraContributionType> getIraContributionTypes() {
		return isIraIneligibleAccountType() ? null : Lists.newArrayList(
				Iterables.filter(contributionTypes, new Predicate<IraContributionType>() {
					public boolean apply(IraContributionType input) {
						return true;
					}
				}));
	}
	
	public int getIraContribtionTypesCount() {
		return contributionTypes.size();
	}
	
	/**
	 * Returns the status of the first bank after sorting, i.e. the one whose status comes earliest
	 * in statusList. The value is lowercased by getStatus, and null is returned when there are no
	 * ACH banks or the first one is NOT_KNOWN.
	 */
	public String getBestInstructionStatusIndex() {
		if (achBanks != null && achBanks.size() > 0) {
			if (achBanks.get(0).getStatus().equalsIgnoreCase("NOT_KNOWN")){
				return null;
			}
			return achBanks.get(0).getStatus();
		} else {
			return null;
		}
	}
	
	
	public boolean isIraIneligibleAccountType() {
		// An account is ineligible when ACH is restricted, or when it is an IRA account that is
		// not IRA-eligible; both sides of & are evaluated.
		return isAchRestricted() || (isIraAccount() & !isIraEligible());
	}
	
	/**
	 * True only when ACH is allowed, the account is not IRA-ineligible, and at least one ACH bank
	 * is verified; the case-insensitive test matches the lowercased status from getStatus.
	 */
	public boolean isAchBankingStatusAvailable() {
		if(isAchRestricted()) {
			return false;
		} else if(isIraIneligibleAccountType()) {
			return false;
		} else {
			return Lists.newArrayList(Iterables.filter(achBanks, new Predicate<BankAccount>() {
				public boolean apply(BankAccount input) {
					return input.getStatus().equalsIgnoreCase("Verified");
				}
			})).size() > 0 ? true : false;
		}
	}
	
	/**
	 * True only when ICT is allowed, the account is not an IRA account, and at least one ICT bank
	 * is active.
	 */
	public boolean isIctBankingStatusAvailable() {
		if(isIctRestricted()) {
			return false;
		} else if(isIraAccount()) {
			return false;
		} else {
			return Lists.newArrayList(Iterables.filter(ictBanks, new Predicate<BankAccount>() {
				public boolean apply(BankAccount input) {
					return input.getStatus().equalsIgnoreCase("ACTIVE");
				}
			})).size() > 0 ? true : false;
		}
	}
	
	/**
	 * Returns a new list of verified ACH banks in the sorted status order.
	 */
	public List<BankAccount> getAchAccounts() {
		return Lists.newArrayList(Iterables.filter(achBanks, new Predicate<BankAccount>() {
			public boolean apply(BankAccount input) {
				return input.getStatus().equalsIgnoreCase("Verified");
			}
		}));
	}

	public List<BankAccount> getIctAccounts() {
		return Lists.newArrayList(Iterables.filter(ictBanks, new Predicate<BankAccount>() {
			public boolean apply(BankAccount input) {
				return input.getStatus().equalsIgnoreCase("ACTIVE");
			}
		}));
	}
	
	/**
	 * Compares on getId, which for ACH banks is the instruction id rather than the account number,
	 * despite the parameter name.
	 */
	public BankAccount getAchAccount(String accountNumber) {
		for (BankAccount ba: achBanks) 
			if (ba.getId().equals(accountNumber)) return ba;
		return null;
	}
	
	/**
	 * Compares on getAccountNumber, which for ICT banks falls back to internalAccountNumber.
	 */
	public BankAccount getIctAccount(String accountId) {
		for (BankAccount ba: ictBanks) 
			if (ba.getAccountNumber().equals(accountId)) return ba;
		return null;
	}
	
	public int getAchTransactionCount() {
		return achTransactions.size();
	}
	
	public int getIctTransactionCount() {
		return ictTransactions.size();
	}
	
	/**
	 * Returns the live list, so changes made by a caller show up in the counts-free views such as
	 * getFilteredTransactions but not in upcomingCount or inactiveCount.
	 */
	public List<AchTransaction> getAchTransactions() {
		return achTransactions;
	}

	public List<IctTransaction> getIctTransactions() {
		return ictTransactions;
	}
	
	public int getUpcomingCount() { return upcomingCount; }
	
	public int getInactiveCount() { return inactiveCount; }
	
	public List<BankTransaction> getActiveTransactions() {
		return getFilteredTransactions(true);
	}

	public List<BankTransaction> getInactiveTransactions() {
		return getFilteredTransactions(false);
	}
	
	/**
	 * The result lists matching ACH transactions first, then matching ICT transactions, each in
	 * their stored order; no sorting is done here.
	 */
	private List<BankTransaction> getFilteredTransactions(final boolean active) {
		Predicate<BankTransaction> filterCriteria = new Predicate<BankTransaction>() {
			public boolean apply(BankTransaction input) {
				return input.isActive() == active;
			}
		};

		Iterable<AchTransaction> a = Iterables.filter(getAchTransactions(), filterCriteria);
		Iterable<IctTransaction> i = Iterables.filter(getIctTransactions(), filterCriteria);
		
		List<BankTransaction> trans = Lists.newArrayList(a);
		trans.addAll(Lists.newArrayList(i));
		
		return trans;
	}
	
	/**
	 * Wraps one bank instruction; whether it is ACH or ICT is decided only by whether
	 * accountNumber is set, not by which payload list it came from.
	 */
	public static class BankAccount {
		public final InstructionDO data;
		
		public BankAccount(InstructionDO data) {
			this.data = data;
		}
		
		public boolean isAch() {
			return data.accountNumber != null;
		}
		
		public boolean isIct() {
			return ! isAch();
		}
		
		public String getId() {
			// ACH banks are identified by their instruction id, ICT banks by their internal
			// account number.
			return isAch() ? data.id : data.internalAccountNumber;
		}
		
		public String getAccountNumber() {
			return isAch() ? data.accountNumber : data.internalAccountNumber;
		}
		
		public String getAccountTitle() {
			return data.accountTitle;
		}
		
		/**
		 * Without a nickname, shows the last four characters of the account number after an
		 * asterisk, e.g. 123456789 gives *6789 and a two-character number 12 gives *12; Math.max
		 * keeps substring from going negative.
		 */
		public String getNickname() {
			if(Strings.isNullOrEmpty(data.nickname)){
				String accountNumber = getAccountNumber();
				return "*" + accountNumber.substring(Math.max(0, accountNumber.length()-4));
			}
			else{
				return data.nickname;
			}
		}
		
		public String getDisplayName() {
			String accountNumber = getAccountNumber();
			// ACH banks show the full account number; ICT banks show it masked to the last four
			// characters as in getNickname.
			String acctNum = isAch() ? accountNumber : "*" + accountNumber.substring(Math.max(0, accountNumber.length()-4));
			return data.nickname + " (" + acctNum + ")";
		}
		
		/**
		 * Lowercases with a fixed locale so comparisons do not depend on the device language; null
		 * and empty statuses are passed through unchanged.
		 */
		public String getStatus() {
			if(!Strings.isNullOrEmpty(data.status)){
				return data.status.toLowerCase(Locale.US);
			}
			else{
				return data.status;
			}
		}
		
		public boolean isIraAccount() {
			return data.iraAccount;
		}
		
		/**
		 * Builds a new sorted list on every call from this instruction's own IRA data; non-IRA
		 * banks get null.
		 */
		public List<IraContributionType> getIraContributionTypes() {
			if (! isIraAccount()) return null;
			List<IraContributionType> iraContributionTypes = Lists.newArrayList();
			if (data.iraContributionInfoList!= null) {
				for (IRAInfoDO info: data.iraContributionInfoList)
					iraContributionTypes.add(contributionToContribution.apply(info));
				Collections.sort(iraContributionTypes, iraContributionComparator);
			}
			
			return iraContributionTypes;
		}
		
		public IraContributionType getContributionType(String code) {
			// Requires an IRA bank, since for any other bank the list is null and the loop cannot
			// run.
			List<IraContributionType> contributions = getIraContributionTypes();
			for (IraContributionType ct: contributions)
				if (ct.getCode().equals(code)) return ct;
			return null;
		}
		
		/**
		 * Writes straight into the shared InstructionDO, so the new status is seen by every
		 * wrapper of that instruction, including the fresh ones from the lazy ictBanks view.
		 */
		public void setStatus(String status) {
			data.status = status;
		}
	}
	
	/**
	 * Index order here is the ACH bank sort order; a status's position, not its name, decides
	 * where a bank lands.
	 */
	protected final static List<String> statusList =
			Arrays.asList(new String[] { "ACTIVE", "REJECTED", "NOT_KNOWN", "New", "Pending", "Verified", "Expired" });
	
	/**
	 * Sorts by next transaction date ascending and, on the same date, by larger amount first, e.g.
	 * 500 before 200. Equal date and amount compare as 0. Both transactions must have a non-null
	 * next transaction date.
	 */
	public final static Comparator<BankTransaction> TransactionComparator = new Comparator<BankTransaction>() {
		public int compare(BankTransaction transaction1, BankTransaction transaction2)
		{
			int result = 0;
			if(transaction1.getNextTransactionDate().before(transaction2.getNextTransactionDate()))
			{
				result = -1;
			}
			else if(transaction1.getNextTransactionDate().after(transaction2.getNextTransactionDate()))
			{
				result = 1;
			}
			else if(transaction1.getNextTransactionDate().equals(transaction2.getNextTransactionDate()))
			{
				if(transaction1.getAmount() > transaction2.getAmount())
				{
					result = -1;
				}
				else if(transaction1.getAmount() < transaction2.getAmount())
				{
					result = 1;
				}
			}
			return result;
		}
	};
	
	private static Function<IRAInfoDO, IraContributionType> contributionToContribution =
		new Function<IRAInfoDO, IraContributionType>() {
			public IraContributionType apply(IRAInfoDO input) {
				return new IraContributionType(input);
			}
	};
		
	private static Function<InstructionDO, BankAccount> instructionToAchBankAccount =
		new Function<InstructionDO, BankAccount>() {
			public BankAccount apply(InstructionDO input) {
				// Any ACH status that is empty or not spelled exactly as in statusList is
				// overwritten to NOT_KNOWN in the payload itself, so the sort comparator always
				// finds an index. A lowercase verified, for example, would become NOT_KNOWN.
				if(Strings.isNullOrEmpty(input.status) || (statusList.indexOf(input.status) == -1)){
					input.status = "NOT_KNOWN";
				}
				return new BankAccount(input);
			}
	};
	
	private static Function<InstructionDO, BankAccount> instructionToIctBankAccount =
		new Function<InstructionDO, BankAccount>() {
			// ICT instructions keep their status as received; no normalisation is applied.
			public BankAccount apply(InstructionDO input) {
				return new BankAccount(input);
			}
	};
	
	// Prior-year types first, then current-year types
	private static Comparator<IraContributionType> iraContributionComparator =
		new Comparator<IraContributionType>() {
			// Types that are neither prior nor current year compare equal to each other, and
			// Collections.sort is stable, so they keep their payload order.
			public int compare(IraContributionType a, IraContributionType b) {
				if (a.isPriorYear() != b.isPriorYear())
					return a.isPriorYear() ? -1 : 1;
				if (a.isCurrentYear() != b.isCurrentYear())
					return a.isCurrentYear() ? -1 : 1;
				return 0;
			}
	};
	
	public static class IraContributionType {
		public final IRAInfoDO data;
		
		public IraContributionType(IRAInfoDO data) {
			this.data = data;
		}
		
		public boolean isRollover() {
			// The code checks in this class only compare data.code against fixed values; a null
			// code makes every check false.
			return "C5".equals(getCode());
		}
		
		public boolean isPriorYear() {
			return "C2".equals(getCode()) || "C15".equals(getCode()) || "C17".equals(getCode());
		}
		
		public boolean isCurrentYear() {
			return "C1".equals(getCode()) || "C14".equals(getCode()) || "C16".equals(getCode());
		}
		
		public boolean isSep() {
			return "C3".equals(getCode());
	    }
		
		public boolean isRmdRequired() {
			return data.rmdRequired;
	    }
		
		public String getCode() {
			return data.code;
		}
		
		public String getDescription() {
			return data.description;
		}
		
		public String getYear() {
			return data.year;
		}
		
		public double getLimit() {
			return data.limit;
		}
		
		public double getRemaining() {
			// A zero limit means no room at all. Otherwise the remainder is clamped at zero, e.g.
			// limit 6000, contributed 4500, pending 1000 gives 500, while contributed 5500 with
			// pending 1000 gives 0 rather than -500.
			if (data.limit == 0) return 0;
			return Math.max(0, data.limit - data.amountContributed - data.amountPending);
		}
		
		public boolean isFullyContributed() {
			// True when there is no limit at all or the pending and contributed amounts already
			// reach it.
			return getLimit() == 0 || getRemaining() == 0;
		}
		
		public double getAmountContributed() {
			return data.amountContributed;
		}
		
		public double getAmountPending() {
			return data.amountPending;
		}
		
		public Date getTaxDeadlineDate() {
			return data.taxDeadlineDate;
		}
	}
	
	/**
	 * Common view over ACH and ICT transactions so that both can be filtered, counted and sorted
	 * together by the outer class and TransactionComparator.
	 */
	public static interface BankTransaction {
		public String getId();
		public boolean isNew();
		public boolean isEditable();
		public boolean isDeposit();
		public boolean isCancelable();
		public boolean isActive();
		public boolean canActivate();
		public boolean isInternal();
		public Account getLocalAccount();
		public BankAccount getTransferAccount();
		public String getTransactionType();
		public String getContributionCode();
		public double getAmount();
		public double getFeeAmount();
		public boolean isRecurring();
		public int getFrequency();
		public Date getStartDate();
		public Date getEndDate();
		public Date getDateSubmitted();
		public Date getNextTransactionDate();
		public boolean isToday();
		public boolean isExpired();
		public boolean isEmailReminder();
		public String getEmailAddress();
	}
	
	public static class AchTransaction implements BankTransaction {
		protected final AchTransactionDO data;
		public final Account localAccount;
		public final BankAccount transferAccount;
		
		public AchTransaction(AchTransactionDO data, Account localAccount, BankAccount transferAccount) {
			this.data = data;
			this.localAccount = localAccount;
			this.transferAccount = transferAccount;
		}
		
		/**
		 * Builds an unsaved transaction: the id is left null, so isNew is true. A frequency other
		 * than FREQ_ONE_TIME marks it recurring, and the end date is kept only for recurring
		 * transfers. startDate must be non-null because DF.format is called on it.
		 */
		public static AchTransaction createAchTransaction(Account localAccount, BankAccount transferAccount, 
				double amount, String contributionCode, int frequency, Date startDate, Date endDate, String emailAddress, String transactionType) {
			AchTransactionDO data = new AchTransactionDO();
			data.requestedAmount = amount;
			data.contributionCode = contributionCode;
			data.transactionFrequency = frequency;
			data.recurringTransaction = frequency != FREQ_ONE_TIME;
			data.requestedTransationDate = DF.format(startDate);
			data.endTransationDate = (frequency != FREQ_ONE_TIME && endDate != null) ? DF.format(endDate) : null;
			data.transactionType = transactionType;
			data.emailReminderAddress = emailAddress;
			return new AchTransaction(data, localAccount, transferAccount);
		}
		
		public String getId() { return data.id; }
		
		public boolean isDeposit() {
			// Case-sensitive substring test on the type text; requires a non-null transactionType.
			return data.transactionType.indexOf("Deposit") != -1;
		}
		
		public boolean isEditable() { return true; }
		
		/**
		 * Cancelable only while the payload does not mark the transaction as in process.
		 */
		public boolean isCancelable() { return ! data.inProcessIndicator; }
		
		public boolean isActive() { return data.active; }
		
		/**
		 * Only external recurring deposits can be activated; as isInternal is always false here,
		 * this reduces to deposit and recurring.
		 */
		public boolean canActivate() { return (! isInternal()) && isDeposit() && isRecurring(); }
		
		public boolean isInternal() { return false; }
		
		public LoginSession.Account getLocalAccount() { return localAccount; }
		
		public BankAccount getTransferAccount() { return transferAccount; }
		
		public String getTransactionType() {
			return data.transactionType;
		}
		
		public String getContributionCode() {
			return data.contributionCode;
		}
		
		public double getAmount() {
			return data.requestedAmount;
		}

		public int getFrequency() {
			return data.transactionFrequency;
		}

		public boolean isRecurring() {
			return data.recurringTransaction;
		}

		/**
		 * These codes are ACH-specific and differ from the IctTransaction codes with similar
		 * names, so the two sets must not be mixed.
		 */
		public static final int FREQ_ONE_TIME = 1;
		public static final int FREQ_BIWEEKLY = 2;
		public static final int FREQ_MONTHLY = 3;
		public static final int FREQ_QUARTERLY = 4;
		public static final int FREQ_WEEKLY = 5;
		public static final int FREQ_6_MONTHS = 6;
		public static final int FREQ_ANNUALLY = 7;
		public static final int FREQ_FIRST_BUSINESS = 8;
		public static final int FREQ_LAST_BUSINESS = 9;
		
		/**
		 * A string that DF cannot parse is handed to Util.devNull and reported as null, the same
		 * as a missing date.
		 */
		public Date getStartDate() {
			try {
				return (data.requestedTransationDate != null) ? 
						DF.parse(data.requestedTransationDate) : null;
			} catch (ParseException e) {
				Util.devNull(e);
				return null;
			}		
		}
		
		public Date getEndDate() {
			try {
				return (data.endTransationDate != null) ? DF.parse(data.endTransationDate) : null;
			} catch (ParseException e) {
				Util.devNull(e);
				return null;
			}		
		}

		public Date getNextTransactionDate() {
			try {
				// The next deposit date takes precedence; the withdrawal date is used only when no
				// deposit date is set.
				if (data.recurringNextDepositDate != null) return DF.parse(data.recurringNextDepositDate);
				if (data.recurringNextWithdrawalDate != null) return DF.parse(data.recurringNextWithdrawalDate);
				return null;
			} catch (ParseException e) {
				Util.devNull(e);
				return null;
			}		
		}
		
		public boolean isToday() {
			if (getNextTransactionDate() == null) return false;
			// Both sides are midnight in New York, so equality means the same calendar day there;
			// a null next date is never today.
			return getNextTransactionDate().equals(getTodayDate());
		}
		
		public boolean isEmailReminder() {
			return data.emailReminder;
		}
		
		public String getEmailAddress() {
			return data.emailReminderAddress;
		}
		
		public Date getDateSubmitted() {
			try {
				return (data.dateSubmitted != null) ? DF.parse(data.dateSubmitted) : null;
			} catch (ParseException e) {
				Util.devNull(e);
				return null;
			}
		}
		
		public boolean isNew() {
			return Strings.isNullOrEmpty(data.id);
		}
		
		public boolean isExpired() {
			if (getNextTransactionDate() == null) return false;
			// Expired means the next date falls on a day before today in New York; a null date is
			// never expired.
			return getNextTransactionDate().before(getTodayDate());
		}
		
		public String getNetAmount() {
			return data.netAmount;
		}
		
		public double getOriginalRequestedAmount() {
			return data.originalRequestedAmount;
		}
		
		public double getTotalAmount() {
			return data.totalAmount;
		}
		
		public double getFederalPercentage() {
			return data.federalPercentage;
		}
		
		public double getFeeAmount() {
			return data.feeAmount;
		}

	}
	
	/**
	 * ICT transfers are internal, never deposits, always active, carry no fee and no email
	 * reminder; only id, amount, frequency, dates, contribution code and the editable and
	 * cancelable flags come from the payload.
	 */
	public static class IctTransaction implements BankTransaction {
		protected final IctTransactionDO data;
		public final Account localAccount;
		public final BankAccount transferAccount;
		
		public IctTransaction(IctTransactionDO data, Account localAccount, BankAccount transferAccount) {
			this.data = data;
			this.localAccount = localAccount;
			this.transferAccount = transferAccount;
		}
		
		/**
		 * frequency is a 1-based position in the frequencies array, e.g. 3 selects frequencies[2],
		 * FREQ_EVERY_OTHER_WEEK (8); values outside 1 to 9 throw ArrayIndexOutOfBoundsException.
		 * Position 1 holds FREQ_ONE_TIME (1), so comparing the position with FREQ_ONE_TIME for the
		 * end date gives the same result as comparing the code.
		 */
		public static IctTransaction createIctTransaction(Account localAccount, BankAccount transferAccount, 
				double amount, String contributionCode, int frequency, Date startDate, Date endDate) {
			IctTransactionDO data = new IctTransactionDO();
			data.transferAmount = amount;
			data.transferFrequency = frequencies[frequency-1];
			data.requestedTransactionStartDate = DF.format(startDate);
			data.requestedTransactionEndDate = (frequency != FREQ_ONE_TIME && endDate != null) ? DF.format(endDate) : null;
			data.contributionCode = contributionCode;
			return new IctTransaction(data, localAccount, transferAccount);
		}
		
		public String getId() { return data.id; }
		
		public boolean isEditable() { return data.editable; }
		
		public boolean isCancelable() { return data.cancelable; }
		
		public boolean isInternal() { return true; }
		
		public LoginSession.Account getLocalAccount() { return localAccount; }
		
		public BankAccount getTransferAccount() { return transferAccount; }
		
		public String getTransactionType() {
			return "Internal Account Transfer";
		}
		
		public String getContributionCode() {
			return data.contributionCode;
		}
		
		public double getAmount() {
			return data.transferAmount;
		}

		public int getFrequency() {
			return data.transferFrequency;
		}

		public boolean isRecurring() {
			// Compares the stored frequency code, not a selection position, with FREQ_ONE_TIME.
			return getFrequency() != FREQ_ONE_TIME;
		}

		public static final int FREQ_ONE_TIME = 1;
		public static final int FREQ_WEEKLY = 7;
		public static final int FREQ_EVERY_OTHER_WEEK = 8;
		public static final int FREQ_MONTHLY = 2;
		public static final int FREQ_FIRST_BUSINESS = 10;
		public static final int FREQ_LAST_BUSINESS = 11;
		public static final int FREQ_QUARTERLY = 3;
		public static final int FREQ_EVERY_6_MONTHS = 6;
		public static final int FREQ_ANNUALLY = 9;
		public static final int FREQ_LAST_BUSINESS_QUARTER = 13;
		public static final int FREQ_LAST_BUSINESS_ANNUALLY = 15;
		public static final int FREQ_LAST_BUSINESS_EVERY_6_MONTHS = 14;
		public static final int FREQ_LAST_BUSINESS_EVERY_4_MONTHS = 17;
		public static final int FREQ_LAST_BUSINESS_EVERY_2_MONTHS = 16;
		public static final int FREQ_EVERY_4_MONTHS = 5;
		public static final int FREQ_EVERY_2_MONTHS = 4;
		public static final int FREQ_FIRST_FRIDAY = 12;
		// Maps a 1-based selection index to the transfer frequency code
		private static final int[] frequencies = {
			FREQ_ONE_TIME, FREQ_WEEKLY, FREQ_EVERY_OTHER_WEEK, FREQ_MONTHLY,
			FREQ_FIRST_BUSINESS, FREQ_LAST_BUSINESS, FREQ_QUARTERLY,
			FREQ_EVERY_6_MONTHS, FREQ_ANNUALLY
		};
		
		public Date getStartDate() {
			try {
				return (data.requestedTransactionStartDate != null) ? 
						DF.parse(data.requestedTransactionStartDate) : null;
			} catch (ParseException e) {
				Util.devNull(e);
				return null;
			}		
		}
		
		public Date getEndDate() {
			try {
				return (data.requestedTransactionEndDate != null) ? 
						DF.parse(data.requestedTransactionEndDate) : null;
			} catch (ParseException e) {
				Util.devNull(e);
				return null;
			}		
		}
		
		public double getFeeAmount() {
			return 0D;
		}
		
		public boolean isEmailReminder() {
			return false;
		}
		
		public String getEmailAddress() {
			return null;
		}
		
		public boolean canActivate() { return false; }
		
		public boolean isActive() { return true; }
		
		public boolean isDeposit() { return false; }
		
		public Date getDateSubmitted() { return null; }

		public Date getNextTransactionDate() {
			try {
				return (data.nextTransactionDate != null) ? 
						DF.parse(data.nextTransactionDate) : null;
			} catch (ParseException e) {
				Util.devNull(e);
				return null;
			}		
		}
		
		public boolean isToday() {
			if (getNextTransactionDate() == null) return false;
			return getNextTransactionDate().equals(getTodayDate());
		}
		
		public boolean isNew() {
			return Strings.isNullOrEmpty(data.id);
		}
		
		public boolean isExpired() {
			if (getNextTransactionDate() == null) return false;
			// Compares against today with the time removed by Util.removeTime, unlike isToday,
			// which uses getTodayDate.
			return getNextTransactionDate().before(Util.removeTime(new Date()));
		}
		
	}
		
	/**
	 * Returns the instant of midnight today in New York, matching the zone of DF so parsed
	 * transaction dates can be compared with equals and before.
	 */
	public static Date getTodayDate() {
		Date today = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		cal.setTime(today);
		cal.set(Calendar.HOUR_OF_DAY,0);
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.SECOND,0);
		cal.set(Calendar.MILLISECOND,0);
		return cal.getTime();
	}

}
