package com.eldara.master.ui;

/**
 * The system settings. Smallest form the home jobs need; the profile issue writes it fully.
 */
public class SysSettingActivity extends BaseActivity {
}
