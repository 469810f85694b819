// Stand-in for jzxiang TimePickerDialog: which columns the picker shows (ALL = date and time).
package com.jzxiang.pickerview.data;

public enum Type {
    ALL
}
