/*
 * Turns a JSON table into lazily built header and row lists, where the "data" array holds a header
 * row followed by data rows, each with a "row" object carrying a "col" array. Sorting and team
 * filtering never change the parsed rows; each builds a new list and stores it as a temporary view
 * that getRows returns until revert clears it. Each sort or filter starts from whatever getRows
 * currently returns, so a filter after a sort works on the sorted view. The data column offsets
 * are only stored and returned for callers.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;
import au.com.solrotix.nowapps.SortOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TabularData extends Model implements Serializable {

	/**
	 * Parsed data rows, built once by getRows and never reordered afterwards.
	 */
	private ArrayList<JsonArray> _rows;
	/**
	 * View set by the latest sort or filter; while null, getRows returns the parsed rows.
	 */
	private ArrayList<JsonArray> _tempRows;
	private ArrayList<Header> _headers;
	private int _firstDataColumnOffset;
	private int _lastDataColumnOffset;
	private int _currentColumnSortIndex;
	private Team[] _currentFilterTeams;

	/**
	 * Constructs TabularData from JsonObject data
	 */
	public TabularData(JsonObject data) {
		super(data);
	}

	/**
	 * Built on first call from the first entry of "data"; a missing or empty array leaves the list
	 * empty, and later calls return the same list.
	 */
	public synchronized List<Header> getHeaders() {
		if (_headers == null) {
			_headers = new ArrayList<Header>();
			JsonArray data = getData().getArray("data");
			if (data != null && data.size() > 0) {
				JsonObject headerRow = data.getObject(0);
				JsonArray<JsonObject> columns = headerRow.getObject("row").getArrayOfObjects("col");
				for (int i = 0; i < columns.size(); i++) {
					_headers.add(new Header(columns.getObject(i)));
				}
			}
		}
		return _headers;
	}

	public synchronized List<JsonArray> getRows() {
		if (_rows == null) {
			_rows = new ArrayList<JsonArray>();
			JsonArray data = getData().getArray("data");
			// Start i at 1 since first row is just the headers
			for (int i = 1; data != null && i < data.size(); i++) {
				JsonObject rowData = data.getObject(i);
				_rows.add(rowData.getObject("row").getArrayOfObjects("col"));
			}
		}
		// Once a sort or filter has run, callers see that view instead of the full parsed rows;
		// with a "data" array of three entries there are two parsed rows.
		return _tempRows != null ? _tempRows : _rows;
	}

	public int getFirstDataColumnOffset() {
		return _firstDataColumnOffset;
	}

	public void setFirstDataColumnOffset(int offset) {
		_firstDataColumnOffset = offset;
	}

	public int getLastDataColumnOffset() {
		return _lastDataColumnOffset;
	}

	public void setLastDataColumnOffset(int offset) {
		_lastDataColumnOffset = offset;
	}

	public int getCurrentColumnSortIndex() {
		return _currentColumnSortIndex;
	}

	public Team[] getCurrentFilterTeams() {
		return _currentFilterTeams;
	}

	/**
	 * Sorts the tabular data using the specified column
	 * 
	 * @param columnIndex The index of the column to sort the data by
	 * @param sortOrder The sort order (ascending or descending)
	 */
	public synchronized void sortUsingColumn(final int columnIndex, final SortOrder sortOrder) {
		// Works on a copy of the current view, so _rows is never reordered and an earlier view is
		// replaced rather than changed.
		ArrayList<JsonArray> rows = new ArrayList<JsonArray>(getRows());
		Collections.sort(rows, new Comparator<JsonArray>() {

			@Override
			public int compare(JsonArray obj1, JsonArray obj2) {
				Object value1 = obj1.get(columnIndex);
				Object value2 = obj2.get(columnIndex);
				// we need to make sure that the objects are comparable
				if (value1 instanceof Comparable<?> && value2 instanceof Comparable<?>) {
					if (sortOrder == SortOrder.DESCENDING) {
						return ((Comparable<Object>) value2).compareTo((Comparable<Object>) value1);
					} else { // default to ascending
						return ((Comparable<Object>) value1).compareTo((Comparable<Object>) value2);
					}
				}
				// A row without a comparable value compares equal and keeps its relative order, as
				// the sort is stable.
				return 0;
			}
		});

		_currentColumnSortIndex = columnIndex;
		_tempRows = rows;
	}

	/**
	 * Keeps, in their current order, the rows whose first cell's team id equals any given team's
	 * id; an empty array gives an empty view.
	 */
	public synchronized void filterByTeams(Team[] teams) {
		ArrayList<JsonArray> rows = new ArrayList<JsonArray>();
		for (JsonArray row : getRows()) {
			boolean isInTeam = false;
			int itemTeamID = row.getObject(0).getObject("team").getInt("id");

			for (Team team : teams) {
				if (team.getTeamID() == itemTeamID) {
					isInTeam = true;
					break;
				}
			}

			if (isInTeam) {
				rows.add(row);
			}
		}
		_currentFilterTeams = teams;
		_tempRows = rows;
	}

	/**
	 * Only the view is dropped, so getRows again returns all parsed rows while the recorded sort
	 * index and filter teams keep their last values.
	 */
	public void revert() {
		_tempRows = null;
	}

	public class Header extends Model {

		public Header(JsonObject data) {
			super(data);
		}

		public String getBriefLabel() {
			return getData().getString("brief");
		}

		public String getShortLabel() {
			return getData().getString("short");
		}

		public String getLongLabel() {
			return getData().getString("long");
		}

		public Double getCeiling() {
			return getData().getDouble("ceiling");
		}
	}
}
