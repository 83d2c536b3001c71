/*
 * Renders one table column for rows of quoteable items and orders those rows when the column is
 * sorted. Each subclass fills a cell in updateCellView and may declare the streaming Level 1
 * fields it shows, and the static gatherers merge those fields across a column set so one
 * subscription can cover them all. getCellView reuses or builds a one-line text view, resets it to
 * a placeholder, then hands it to updateCellView. compare orders rows by getComparisonValue and
 * falls back to symbol, underlying, option contract and account. updateQuoteableTable re-runs
 * updateCellView on the visible cells of the row whose quote just changed.
 */
package com.bralador.mobile3.customColumns;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.common.collect.Lists;
import com.bralador.mobile.api.Streamer;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.model.Quoteable;
import com.bralador.mobile.model.QuoteableWrapper;
import com.bralador.mobile.tdacommon.table.TableColumn;
import com.bralador.mobile.tdacommon.table.TableRowView;
import com.bralador.mobile.tdacommon.table.TableView;
import com.bralador.mobile.util.DirectionalComparator;
import com.bralador.mobile.util.SymbolUtils;
import com.bralador.mobile3.R;
import com.bralador.mobile3.widget.SizeableTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public abstract class CellRenderer <T extends Quoteable>
	implements DirectionalComparator<T> {
	/**
	 * Values stored in TableColumn.itemType; every column built here uses TYPE_TEXT_VIEW.
	 */
	public static final int 		TYPE_TEXT_VIEW					= 0;
	public static final int 		TYPE_SYMBOL						= 1;

	protected static final int 		LEFT							= Gravity.START | Gravity.CENTER_VERTICAL;
	protected static final int 		CENTER							= Gravity.CENTER;
	protected static final int 		RIGHT							= Gravity.END | Gravity.CENTER_VERTICAL;

	/**
	 * Placeholder every cell shows until updateCellView writes a value.
	 */
	public static final String		NO_VALUE						= "--";

	protected TableColumn 			column;
	/**
	 * Streaming fields this column needs, set by subclasses; null or empty in all three means the
	 * column does not stream, see hasStreaming.
	 */
	protected Streamer.Level1Equity[] equityFields 					= null;
	protected Streamer.Level1Option[]	optionFields 				= null;
	protected Streamer.Level1Futures[] futuresFields 				= null;

	/**
	 * Set through setDirection; when true, compare negates value, symbol, underlying and contract
	 * results, while account and stock-before-option tie-breaks are never flipped.
	 */
	protected boolean				sortAscending;

	@SuppressLint("WrongConstant")
	public CellRenderer() {
		// A default column sits in the right section and is right-aligned.
		this(TableView.SECTION.RIGHT, RIGHT);
	}

	public CellRenderer(TableView.SECTION section, int gravity) {
		// Width is stored as pctWidth, here 0, and the column is sortable.
		column = newColumn(section, gravity, 0, true);
	}

	private static TableColumn newColumn(TableView.SECTION section, int gravity, float width, boolean isSortable) {
		return newColumn(section, gravity, width, isSortable, TYPE_TEXT_VIEW);
	}

	private static TableColumn newColumn(TableView.SECTION section, int gravity, float width, boolean isSortable, int type) {
		TableColumn col = new TableColumn();
		col.section = section;
		col.gravity = gravity;
		col.pctWidth = width;
		col.sortable = isSortable;
		col.itemType = type;
		return col;
	}

	/**
	 * Picks a style by sign: above zero is positive, below zero negative, and zero, null or NaN
	 * all use the primary style.
	 */
	public static int getTextColor(Double value) {
		if (value != null && !value.isNaN()) {
			if (value > 0) {
				return R.style.Body2Text_Positive;
			} else if (value < 0) {
				return R.style.Body2Text_Negative;
			} else {
				return R.style.Body2Text_Primary;
			}
		}
		return R.style.Body2Text_Primary;
	}

	/**
	 * Concatenates the equity fields of the renderers in order, skipping renderers with none, so a
	 * field wanted by two columns appears twice; the option and futures gatherers below work the
	 * same way.
	 */
	public static List<Streamer.Level1Equity> getEquityFields(CellRenderer[] listRenderers) {
		List<Streamer.Level1Equity> equityFields = Lists.newArrayList();
		for (CellRenderer renderer : listRenderers) {
			Streamer.Level1Equity[] fields = renderer.getEquityFields();
			if (fields != null) {
				Collections.addAll(equityFields, fields);
			}
		}
		return equityFields;
	}

	public static List<Streamer.Level1Option> getOptionFields(CellRenderer[] listRenderers) {
		List<Streamer.Level1Option> optionFields = Lists.newArrayList();
		for (CellRenderer renderer : listRenderers) {
			Streamer.Level1Option[] fields = renderer.getOptionFields();
			if (fields != null) {
				Collections.addAll(optionFields, fields);
			}
		}
		return optionFields;
	}

	public static List<Streamer.Level1Futures> getFuturesFields(CellRenderer[] listRenderers) {
		List<Streamer.Level1Futures> futuresFields = Lists.newArrayList();
		for (CellRenderer renderer : listRenderers) {
			Streamer.Level1Futures[] fields = renderer.getFuturesFields();
			if (fields != null) {
				Collections.addAll(futuresFields, fields);
			}
		}
		return futuresFields;
	}

	public TableColumn getColumn() {
		return column;
	}

	/**
	 * Gravity comes from the column, so subclasses only set content in updateCellView.
	 */
	public View getCellView(T item, View convertView, @NonNull ViewGroup parent) {
		TextView textView = getTextView(convertView, parent, column.gravity);
		updateCellView(item, textView);
		return textView;
	}

	/**
	 * Reuses convertView when it is a TextView, otherwise builds a new SizeableTextView, and in
	 * both cases resets padding, gravity, style and text, so a recycled cell never keeps the
	 * previous row's value or color.
	 */
	protected SizeableTextView getTextView(View convertView, @NonNull ViewGroup parent, int gravity) {
		SizeableTextView textView;

		if (convertView instanceof TextView) {
			textView = (SizeableTextView) convertView;
		} else {
			textView = new SizeableTextView(parent.getContext());
		}

		// Padding is kept in dp on the column and converted here; for example 8dp at density 2.0
		// gives 16px, with any fraction truncated by the int cast.
		float scale = parent.getResources().getDisplayMetrics().density;

		int horizontalPaddingEnd = (int) (getColumn().rightPaddingDp * scale);
		int horizontalPaddingStart = (int) (getColumn().leftPaddingDp * scale);
		int verticalPadding = (int) (getColumn().verticalPaddingDp * scale);

		textView.setPadding(horizontalPaddingStart, verticalPadding, horizontalPaddingEnd, verticalPadding);
		textView.setGravity(gravity);
		textView.setLines(1);
		textView.setTextAppearance(R.style.Body2Text_Primary);
		textView.setText(NO_VALUE);

		textView.setMinSize(parent.getContext().getResources().getDimensionPixelSize(R.dimen.sizeable_min_text_size));
		textView.setMaxSize(parent.getContext().getResources().getDimensionPixelSize(R.dimen.sizeable_max_text_size));

		textView.setClickable(true);

		return textView;
	}

	/**
	 * updateQuoteableTable uses this to skip cells that cannot change with a quote.
	 */
	public boolean hasStreaming() {
		if (equityFields != null && equityFields.length > 0) {
			return true;
		} else if (optionFields != null && optionFields.length > 0) {
			return true;
		} else if (futuresFields != null && futuresFields.length > 0) {
			return true;
		}
		return false;
	}

	public Streamer.Level1Equity[] getEquityFields() {
		return equityFields;
	}

	public Streamer.Level1Option[] getOptionFields() {
		return optionFields;
	}

	public Streamer.Level1Futures[] getFuturesFields() {
		return futuresFields;
	}

	public abstract void updateCellView(T item, View view);

	@Override
	public void setDirection(boolean ascending) {
		sortAscending = ascending;
	}

	/**
	 * Returning null makes every pair tie on value, so compare falls straight to the symbol and
	 * account tie-breaks; subclasses return a Double, Float, Long, Integer, String or Date to sort
	 * by value.
	 */
	public Object getComparisonValue(T item) {
		return null;
	}

	@Override
	public int compare(@NonNull T item1, @NonNull T item2) {
		int result;

		Object v1 = getComparisonValue(item1);
		Object v2 = getComparisonValue(item2);

		// Both values are cast to the type of v1, so a subclass must return the same type for
		// every item; Strings ignore case and any other type counts as equal.
		if (v1 != null && v2 != null) {
			if (v1 instanceof Double)
				result = ((Double) v1).compareTo((Double) v2);
			else if (v1 instanceof Float)
				result = ((Float) v1).compareTo((Float) v2);
			else if (v1 instanceof Long)
				result = ((Long) v1).compareTo((Long) v2);
			else if (v1 instanceof Integer)
				result = ((Integer) v1).compareTo((Integer) v2);
			else if (v1 instanceof String)
				result = ((String) v1).compareToIgnoreCase((String) v2);
			else if (v1 instanceof Date)
				result = ((Date) v1).compareTo((Date) v2);
			else
				result = 0;
		} else if (v1 != null || v2 != null) {
			// With one value missing, the item that has a value comes first before direction is
			// applied; in an ascending sort the negation moves it last.
			if (v1 != null)
				result = -1;
			else
				result = 1;
		} else
			result = 0;

		// when set, the result is not reversed for ascending sorts
		boolean keepDirection = true;

		// On a value tie, keepDirection stays true only when an account comparison or tieResult
		// decides; symbol, underlying and contract orderings leave it false and so follow the sort
		// direction.
		if (result == 0) {
			String s1 = item1.getSymbol();
			String s2 = item2.getSymbol();

			boolean bothAreOptions = item1.isOption() && item2.isOption();
			// result used when symbols and accounts are equal
			int tieResult = 0;
			boolean accountDecided = false;

			// Two options are ordered by underlying (case-sensitive), then account, then contract:
			// year, month, day, strike, call before put.
			if (bothAreOptions) {
				result = getUnderlying(item1).compareTo(getUnderlying(item2));

				if (result == 0) {
					result = compareByAccount(item1, item2);
					if (result != 0)
						accountDecided = true;
					else // then compare the options
						result = new OptionSymbolData(s1).compare(new OptionSymbolData(s2));
				}
			} else {
				// At most one item is an option here; it is compared by its underlying, and
				// tieResult puts the stock first when names and accounts match, for example a
				// stock ABC ahead of an ABC option in either direction.
				if (item1.isOption()) {
					s1 = getUnderlying(item1);
					tieResult = 1;
				}

				if (item2.isOption()) {
					s2 = getUnderlying(item2);
					tieResult = -1;
				}

				result = s1.compareToIgnoreCase(s2);
			}

			// For two options this runs only when the contracts also match, and the account
			// comparison then returns 0 again, so tieResult 0 ends it.
			if (result == 0) {
				result = compareByAccount(item1, item2);
				if (result == 0)
					result = tieResult;
			} else
				keepDirection = accountDecided;
		} else
			keepDirection = false;

		return sortAscending && !keepDirection ? -result : result;
	}

	/**
	 * This class parses the option symbol for its components and makes them individually accessible
	 */
	private class OptionSymbolData {
		public int				year;
		public int				month;
		public int				day;
		public boolean			isPut;
		public double			price;

		/**
		 * Reads the text after the first underscore as two digits of month, two of day, two of
		 * year, one type character where P means put, then the strike to the end; with no
		 * underscore indexOf gives -1, so parsing starts at index 0.
		 */
		public OptionSymbolData(String symbol) {
			try {
				int gt = symbol.indexOf("_") + 1;
				month = Integer.valueOf(symbol.substring(gt, gt + 2));
				day = Integer.valueOf(symbol.substring(gt + 2, gt + 4));
				year = Integer.valueOf(symbol.substring(gt + 4, gt + 6));
				isPut = "P".equals(symbol.substring(gt + 6, gt + 7));
				price = Double.valueOf(symbol.substring(gt + 7));
			} catch (Exception e) {
				// a malformed symbol leaves the remaining fields at their defaults
			}
		}

		/**
		 * Year decides first, so contracts in different years never reach the month check; a put
		 * sorts after a call with the same date and strike.
		 */
		public int compare(OptionSymbolData c) {
			if (year != c.year) {
				return year > c.year ? 1 : -1;
			} else if (month != c.month) {
				return month > c.month ? 1 : -1;
			} else if (day != c.day) {
				return day > c.day ? 1 : -1;
			} else if (price != c.price) {
				return price > c.price ? 1 : -1;
			} else if (isPut != c.isPut) {
				return isPut ? 1 : -1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Prefers the quote's underlying symbol and falls back to the root of the item's own symbol
	 * when there is no quote or it gives null or empty.
	 */
	private String getUnderlying(T item) {
		String symbol = item.hasQuote() ? item.getQuote().getUnderlyingSymbol() : null;
		if (symbol == null || symbol.isEmpty()) {
			symbol = SymbolUtils.getRoot(item.getSymbol());
		}
		return symbol;
	}

	/**
	 * The default account sorts ahead of others, then display names ignoring case; an item with an
	 * account sorts ahead of one without, and two without tie.
	 */
	private int compareByAccount(T item1, T item2) {
		if ((item1.getAccount() != null) && (item2.getAccount() != null)) {
			if (item1.getAccount().isDefaultAccount() != item2.getAccount().isDefaultAccount()) {
				return item1.getAccount().isDefaultAccount() ? -1 : 1;
			}
			return item1.getAccount().getDisplayName().compareToIgnoreCase(item2.getAccount().getDisplayName());
		}
		return item1.getAccount() == null && item2.getAccount() == null ? 0 : (item1.getAccount() != null ? -1 : 1);
	}

	/**
	 * Only rows currently attached as children of the table are refreshed, matched by their
	 * row-name tag against the quote ticker.
	 */
	public static void updateQuoteableTable(TableView tableView, Quote quote, ColumnFactory columnFactory) {
		String symbol = quote.getTicker();
		for (int i = 0; i < tableView.getChildCount(); i++) {
			if (tableView.getChildAt(i) instanceof TableRowView) {
				TableRowView childView = (TableRowView) tableView.getChildAt(i);
				if (childView.getTag(R.id.table_row_name) != null && childView.getTag(R.id.table_row_name).equals(symbol)) {

					for (View cell : childView.getAllCells()) {
						CellRenderer cr = columnFactory.getCellRenderer((String) cell.getTag(R.id.table_column_name));

						// A cell is skipped when its renderer has no streaming fields, unless the
						// quote is invalid, in which case every cell of the row is redrawn.
						if (!cr.hasStreaming() && !quote.isInvalid()) {
							continue;
						}

						// The row item is read from the adapter by row index and unwrapped from a
						// QuoteableWrapper if needed; other item types leave the cell unchanged.
						Object rowItem = tableView.getTableAdapter().getItem(childView.getRowIndex());
						if (rowItem instanceof Quoteable) {
							cr.updateCellView((Quoteable) rowItem, cell);
						} else if (rowItem instanceof QuoteableWrapper) {
							cr.updateCellView(((QuoteableWrapper) rowItem).getQuoteable(), cell);
						}
					}
				}

			}
		}
	}
}
