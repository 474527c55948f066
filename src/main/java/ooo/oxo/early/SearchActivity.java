/*
 * Searches by keyword, either when Enter is pressed or at once when the screen is opened with a
 * musicTag extra. The results of every returned group are merged into one list that
 * SearchListAdapter shows. Tapping a result opens MusicDetailActivity for it with the search flag
 * set. When that screen returns data, this one passes the playMusic flag up as its own RESULT_OK
 * and finishes.
 */
package ooo.oxo.early;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ooo.oxo.early.api.MusicApi;
import ooo.oxo.early.model.Base;
import ooo.oxo.early.model.Result;
import ooo.oxo.early.model.Search;
import ooo.oxo.early.utils.SoftInputManager;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener,
        SearchListAdapter.OnItemClickListener {

    /**
     * Marks results from the detail screen in onActivityResult.
     */
    private static final int REQUEST_CODE = 10007;
    private EditText searchEditText;
    /**
     * Shared by reference with the adapter; search changes it in place and then notifies.
     */
    private List<Result> resultList = new ArrayList<>();
    private SearchListAdapter searchListAdapter;

    private MusicApi musicApi;
    private String musicTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        searchEditText = findViewById(R.id.search_edit);
        TextView clear = findViewById(R.id.clear);
        clear.setOnClickListener(this);

        RecyclerView searchList = findViewById(R.id.search_list);
        searchListAdapter = new SearchListAdapter(this, resultList);
        searchList.setAdapter(searchListAdapter);
        searchListAdapter.setOnItemClickListener(this);

        musicApi = WorkerFactory.worker().createApi(MusicApi.class);

        musicTag = getIntent().getStringExtra("musicTag");
        // Set when the detail screen's tag was tapped; the tag text becomes the keyword.
        if (!TextUtils.isEmpty(musicTag)) {
            searchEditText.setText(musicTag);
            search(musicTag);
        }

        searchList.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                SoftInputManager.from(searchEditText).hide();
                // Returning false leaves the touch to the list, so it still scrolls.
                return false;
            }
        });

        keyListener();
    }

    private void keyListener() {
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key events other than down are consumed here and never reach the EditText.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (searchEditText.getText().toString().isEmpty()) {
                        Toast.makeText(SearchActivity.this, "Keyword must not empty!", Toast.LENGTH_SHORT).show();
                    } else {
                        search(searchEditText.getText().toString());
                    }

                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back finishes without setting a result.
                    finish();
                }
                // Returning false lets the EditText handle the key down as well.
                return false;
            }
        });
    }

    /**
     * Formats the search string with the keyword and runs the query on the io scheduler. The
     * results of every search group are merged in order, so groups of 2 and 3 results give 5 rows.
     * Old rows are cleared on the main thread only when new results arrive. On error the trace is
     * printed and the list is left unchanged.
     */
    private void search(String keyword) {
        musicApi.query(getString(R.string.search, keyword))
                .filter(new Func1<Base, Boolean>() {
                    @Override public Boolean call(Base base) {
                        return base != null;
                    }
                })
                .map(new Func1<Base, List<Result>>() {
                    @Override
                    public List<Result> call(Base base) {
                        List<Result> results = new ArrayList<>();
                        for (Search search : base.data.search) {
                            for (Result result : search.result) {
                                results.add(result);
                            }
                        }
                        return results;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<Result>>() {
                    @Override
                    public void call(List<Result> results) {
                        resultList.clear();
                    }
                })
                .subscribe(new Action1<List<Result>>() {
                    @Override public void call(List<Result> list) {
                        resultList.addAll(list);
                        searchListAdapter.notifyDataSetChanged();
                        // Notified first, so an empty result both clears the list and shows the
                        // toast.
                        if (list.size() == 0) {
                            Toast.makeText(SearchActivity.this, "0个搜索结果", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void onItemClick(Result result) {
        Intent intent = new Intent(this, MusicDetailActivity.class);
        intent.putExtra("songId", result.id);
        intent.putExtra("search", true);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Only the clear view registers this listener, so any tap here closes the screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // With no data, as when the detail screen ends without a result, this screen stays
            // open.
            if (data != null) {
                boolean playMusic = data.getExtras().getBoolean("playMusic");
                Intent intent = new Intent();
                intent.putExtra("playMusic", playMusic);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
