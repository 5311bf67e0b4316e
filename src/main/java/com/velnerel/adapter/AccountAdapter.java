/*
 * Supplies the cells of a table with fixed headers that shows room bookings, with one row per room
 * and one column per day for 60 days. Row -1 and column -1 are the headers. getItemType sorts each
 * (row, column) pair into one of four kinds, and that kind chooses both the layout in
 * getLayoutResource and the way getView fills the cell. A day cell finds its booking by comparing
 * the column's date, formatted as yyyy-MM-dd, with each of the room's accounting dates. Clicks on
 * day cells go back to the host through AccountCallBack: add for an empty cell, edit for a booked
 * one.
 */
package com.velnerel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.velnerel.R;
import com.velnerel.bean.Account;
import com.velnerel.bean.RoomItem;
import com.velnerel.util.AccountUtils;
import com.velnerel.util.SystemUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountAdapter extends BaseTableAdapter {

    private LayoutInflater inflater;
    private AccountCallBack accountCallBack;

    private List<RoomItem> roomItemArrayList;

    public AccountAdapter(List<RoomItem> roomItemArrayList, LayoutInflater inflater,
                          AccountCallBack accountCallBack) {

        this.roomItemArrayList = roomItemArrayList;
        this.inflater = inflater;
        this.accountCallBack = accountCallBack;
    }

    @Override
    public int getRowCount() {
        // The table always has at least 10 rows; with 3 rooms, rows 3 to 9 are blank padding,
        // which getView and getAccount detect with row < size.
        return roomItemArrayList.size() > 9 ? roomItemArrayList.size() : 10; // 最少10行显示
    }

    @Override
    public int getColumnCount() {

        // Columns 0 to 59 are turned into week names, dates and weekend flags by AccountUtils;
        // column 0 gets a highlighted header in getView.
        return 60; // 60天日历
    }

    @Override
    public View getView(final int row, final int column, View convertView, ViewGroup parent) {
        final int viewType = getItemType(row, column);

        // Every call inflates a new view; convertView is not used, so each cell is built from
        // scratch.
        final View view = inflater.inflate(getLayoutResource(viewType), parent, false);

        TextView weekTextView = (TextView) view.findViewById(R.id.week_name);
        TextView dateTextView = (TextView) view.findViewById(R.id.date_number);

        if (viewType == 0) {
            weekTextView.setText("房间号");
            // The corner cell shows the real number of rooms, not the padded row count.
            dateTextView.setText("共" + roomItemArrayList.size() + "间");
        } else if (viewType == 1) {
            weekTextView.setText(AccountUtils.getWeekName(column));
            dateTextView.setText(AccountUtils.getDateName(column));
            // Column 0's header has a teal background with white text; the other headers are
            // white, with red text for weekend days and grey text otherwise.
            if (column == 0) {
                view.setBackgroundColor(0xFF74C8C9);
                weekTextView.setTextColor(inflater.getContext().getResources()
                        .getColor(R.color.white));
                dateTextView.setTextColor(inflater.getContext().getResources()
                        .getColor(R.color.white));
            } else {
                if (AccountUtils.isWeekend(column)) {
                    weekTextView.setTextColor(inflater.getContext().getResources()
                            .getColor(R.color.red_ff5656));
                    dateTextView.setTextColor(inflater.getContext().getResources()
                            .getColor(R.color.red_ff5656));
                } else {
                    weekTextView.setTextColor(inflater.getContext().getResources()
                            .getColor(R.color.grey_999999));
                    dateTextView.setTextColor(inflater.getContext().getResources()
                            .getColor(R.color.grey_666666));
                }
                view.setBackgroundColor(inflater.getContext().getResources()
                        .getColor(R.color.white));
            }

        } else if (viewType == 2) {
            TextView roomNo = (TextView) view.findViewById(R.id.room_no);

            // Padding rows and null list entries show an empty room number.
            if (row < roomItemArrayList.size() && roomItemArrayList.get(row) != null) {
                roomNo.setText(roomItemArrayList.get(row).getRoomNo());
            } else {
                roomNo.setText("");
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        } else {
            TextView orderTextView = (TextView) view.findViewById(R.id.order_text);
            // getAccount returns null for padding rows, so those rows show as empty grey cells.
            final Account account = getAccount(row, column);
            if (account != null) {
                orderTextView.setText("订");
                view.setBackgroundColor(inflater.getContext().getResources()
                        .getColor(R.color.yellow_ffb400));

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (row < roomItemArrayList.size()) {
                            accountCallBack.editAccount(row, column, account);
                        }

                    }
                });
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Padding rows and null entries have no room, so their clicks are ignored.
                        if (row < roomItemArrayList.size() && roomItemArrayList.get(row) != null) {
                            accountCallBack.addAccount(row, column, roomItemArrayList.get(row).getRoomId(),
                                    roomItemArrayList.get(row).getBasePrice());
                        }
                    }
                });

                orderTextView.setText("");
                view.setBackgroundColor(inflater.getContext()
                        .getResources().getColor(R.color.grey_f4f4f4));
            }
        }

        return view;

    }

    @Override
    public int getWidth(int column) {
        // Index -1 is a header: the room column is 80dp wide and the header row 60dp high; every
        // other column and row is 50dp.
        return column == -1 ? SystemUtils.dip2px(inflater.getContext(), 80f) :
                SystemUtils.dip2px(inflater.getContext(), 50f);
    }

    @Override
    public int getHeight(int row) {
        return row == -1 ? SystemUtils.dip2px(inflater.getContext(), 60f) : SystemUtils.dip2px
                (inflater.getContext(), 50f);
    }

    @Override
    public int getItemViewType(int row, int column) {
        // Every cell reports the same type, which matches the type count of 1 below.
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Examples: (-1,-1) gives 0 for the corner, (-1,5) gives 1 for a day header, (2,-1) gives 2
     * for a room label and (2,5) gives 3 for a day cell.
     */
    private int getItemType(int row, int column) {
        return row < 0 && column < 0 ? 0 : row == -1 && column >= 0 ?
                1 : row >= 0 && column == -1 ? 2 : 3;
    }

    private int getLayoutResource(int viewType) {
        int layoutResource;
        // The corner and the day headers share one layout; any value outside 0 to 3 throws.
        switch (viewType) {
            case 0:
                layoutResource = R.layout.table_item_row;
                break;
            case 1:
                layoutResource = R.layout.table_item_row;
                break;
            case 2:
                layoutResource = R.layout.table_item_column;
                break;
            case 3:
                layoutResource = R.layout.table_item_account;
                break;
            default:
                throw new RuntimeException("no resource");
        }
        return layoutResource;
    }

    /**
     * Formats the column's date and returns the first account in the room's list with an equal
     * accounting date, or null when none matches or the row has no room.
     */
    private Account getAccount(int row, int column) {

        if (row < roomItemArrayList.size() && roomItemArrayList.get(row) != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

            Date date = AccountUtils.getDate(column);

            String dateStr = simpleDateFormat.format(date);

            // The room's accounting list must not be null here; only the first booking for a given
            // date is ever returned.
            ArrayList<Account> accountArrayList = roomItemArrayList.get(row).getAccountingList();

            for (int i = 0; i < accountArrayList.size(); i++) {
                String accountingDate = accountArrayList.get(i).getAccountingDate();

                if (dateStr.equals(accountingDate)) {
                    return accountArrayList.get(i);
                }
            }

            return null;
        } else {
            return null;
        }

    }

    /**
     * addAccount is called for an empty day cell and editAccount for a booked one.
     */
    public interface AccountCallBack {
        /**
         * row and column are the clicked cell's table indices; roomId and basePrice come from that
         * row's RoomItem.
         */
        void addAccount(int row, int column, int roomId, BigDecimal basePrice);

        /**
         * account is the booking that getAccount found for the clicked cell.
         */
        void editAccount(int row, int column, Account account);
    }
}
