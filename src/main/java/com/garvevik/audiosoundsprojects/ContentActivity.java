package com.garvevik.audiosoundsprojects;

/**
 * The launcher screen: the pack list of {@link PackListActivity}.
 */
public class ContentActivity extends PackListActivity {

    @Override
    protected void initContentView() {
        setTitle(R.string.app_name);
    }
}
