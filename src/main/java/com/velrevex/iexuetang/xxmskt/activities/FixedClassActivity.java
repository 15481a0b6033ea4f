/*
 * Shows a paged three-column grid of video lessons for the categories passed in the launching
 * intent, with a row of category headers when there is more than one, and sends a lesson click
 * either to the video player or through the login and membership screens. Focusing or clicking a
 * header, or pressing the page buttons, calls requestNewPage, which saves the previous page and
 * category, adds user and paging parameters to the category's id map and starts an asynchronous
 * request. onResponse parses the reply into ClassItem objects and the page count, and
 * onRequestCompleted gives them to the adapter and updates the page label, while the timeout and
 * error callbacks restore the saved page and category. A click on a paid item is kept in savedData
 * so that onActivityResult can replay it after login or membership succeeds. A RecyclerViewBridge
 * on the MainUpView draws the focus frame, and initCallback sizes its padding.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.open.androidtvwidget.bridge.RecyclerViewBridge;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.open.androidtvwidget.view.MainUpView;
import com.umeng.analytics.MobclickAgent;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.ValueConfig;
import com.velrevex.iexuetang.xxmskt.activities.video.IjkDisplayVideoActivity;
import com.velrevex.iexuetang.xxmskt.adapters.ClassAdapter;
import com.velrevex.iexuetang.xxmskt.base.BaseActivity;
import com.velrevex.iexuetang.xxmskt.network.NetworkRequest;
import com.velrevex.iexuetang.xxmskt.pojo.ClassDataItem;
import com.velrevex.iexuetang.xxmskt.pojo.ClassItem;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;
import com.velrevex.iexuetang.xxmskt.views.FocusAnimFrameLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * This is the single java file which defines the TV interaction code to finish a fixed class resource.
 * The ui layouts are 'activity_class.xml' and 'item_class_header.xml' under the 'layout/*' directory.
 */
public final class FixedClassActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener, NetworkRequest.RequestDataHandler,ClassAdapter.OnItemClickCallback {

    public static final String EXTRA_DATA_LIST="EXTRA_DATA_LIST";//the extra for the intent variable : ArrayList<ClassDataItem>
    public static final String EXTRA_SHOW_TITLE="EXTRA_SHOW_TITLE";//the extra for the intent variable : String

    /**
     * Shown in class_title; it comes from EXTRA_SHOW_TITLE, or from the category's name when that
     * extra is empty and exactly one category was passed.
     */
    private String title ;
    private HeaderEventHandler headerEventHandler;//the header drawable manager
    /**
     * The category whose page is on screen or being loaded. It is set before the response arrives
     * and restored from previousDataItem on timeout or error. onItemClick also takes the player's
     * id map from it.
     */
    private ClassDataItem currentDataItem;
    /**
     * One-based page number. Each page holds 6 items, which matches the "limits" parameter and the
     * arithmetic in onResponse and onItemClick.
     */
    private int currentPage = 1;
    /**
     * Stays zero until the first response is parsed, so onLoadNextPage refuses to move forward
     * before then.
     */
    private int totalPage = 0;
    private int previousPage = 1;//restored when the request fails
    /**
     * Null until a second request is made, so a failed first load sets currentDataItem back to
     * null.
     */
    private ClassDataItem previousDataItem;

    private NetworkRequest networkRequest;
    private RecyclerViewTV recyclerView;
    private ClassAdapter classAdapter;
    /**
     * Read back from the MainUpView in initCallback, so it is null before then;
     * RecycleViewFocusHandler and onFocusChange check for that.
     */
    private RecyclerViewBridge recyclerViewBridge;//in this case , the focus drawable depend on the recycle view item size


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first because it creates title and headerEventHandler, which every later step
        // reads.
        if(!initDefaultData()){
            finish();//if the default data is wrong , just finish me.
            return;
        }

        // The layout has to be set before headerEventHandler.initData, which looks up
        // class_header_container in it.
        setContentView(R.layout.activity_class);//set the UI

        headerEventHandler.initData();//init the headerList

        networkRequest = new NetworkRequest(this);//just give it the Context

        classAdapter = new ClassAdapter(this);//set the outer RecyclerViewTV.Adapter

        recyclerView = findViewById(R.id.recycleView);//get reference

        // Three columns per row, so a 6-item page fills two rows; onKeyDown treats child indexes 0
        // to 2 as the top row.
        recyclerView.setLayoutManager(new GridLayoutManager(this,3,GridLayoutManager.VERTICAL,false));//setting grid layout
        recyclerView.setHasFixedSize(true);//setting true

        recyclerView.setAdapter(classAdapter);//setting the adapter
        recyclerView.setFocusable(false);

        // Runs after recyclerView is assigned because it installs the item listener on it.
        initCallback();//set the callback

        ((TextView)findViewById(R.id.class_title)).setText(title);//show the title

        // With one category there is no header row, so the first page is loaded directly and
        // forced. Otherwise the first header is focused or clicked, and that header's listener
        // starts the load.
        if(headerEventHandler.getCount() == 1){
            requestNewPage(1, headerEventHandler.getObject(0),true);//load data
        }else{
            headerEventHandler.giveSelectedFocusByPosition(0);//load data , simulate click
        }
    }

    //add a new network request.
    private void requestNewPage(int page_num, ClassDataItem dataItem, boolean isForce){
        // Sends only for a non-null dataItem, and only when forced, when the page changes, when no
        // category is current yet, or when the category name differs. Example: currentPage 2, same
        // name, page_num 2 and isForce false means nothing is sent.
        if( ( isForce
            || (currentPage != page_num )
            || (currentDataItem == null || dataItem == null )
            || (!dataItem.getName().equals(currentDataItem.getName()) ) )
            && dataItem != null ){

            // Keeps the old page and category so onNetworkTimeout and onDataError can restore
            // them. The current values change now, before any response arrives.
            previousPage = currentPage;
            previousDataItem = currentDataItem;
            currentPage = page_num;
            currentDataItem = dataItem;

            // The category's id map is the base of the query, and the paging entries below are put
            // into the map that getIds returns.
            Map<String, String> map = dataItem.getIds();

            String uid = SPHelper.getInstance().getUserID();
            map.put("uid",uid);
            map.put("curr",String.valueOf(page_num));
            // A "limits" of 6 must match the page size that onResponse and onItemClick assume.
            map.put("order_by","2");
            map.put("limits","6");

            // Cancelling the waiting dialog closes the whole activity, not just the request.
            showWaitingDialog("正在加载中 , 请稍候...", false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    finish();
                }
            });

            networkRequest.newAsyncRequest("http://www.coursehub.example/api/resource.resources/get_resources_list",map);
        }
    }

    /* init the activity data */
    private boolean initDefaultData(){
        Intent intent = getIntent();
        // With no intent or no extras there is nothing to show, so onCreate finishes.
        Bundle bundle = intent == null ? null : intent.getExtras();
        if(bundle == null){
            return false;
        }

        // A null list throws inside the HeaderEventHandler constructor, which calls size(). The
        // catch turns that, or any other read failure, into false.
        try {
            ArrayList<ClassDataItem> classDataItems = bundle.getParcelableArrayList(EXTRA_DATA_LIST);
            title = bundle.getString(EXTRA_SHOW_TITLE,"");
            // The && short-circuits, so size() is read only when the title is empty. With two or
            // more categories the title stays empty.
            if(TextUtils.isEmpty(title) && classDataItems.size() == 1 ){
                title = classDataItems.get(0).getName();
            }
            headerEventHandler = new HeaderEventHandler(classDataItems);
        }catch (Exception e){
            return false;
        }
        return true;
    }

    /** set the callback */
    private void initCallback(){
        // Both page buttons share this activity's onClick and onFocusChange.
        findViewById(R.id.class_left).setOnClickListener(this);
        findViewById(R.id.class_right).setOnClickListener(this);

        findViewById(R.id.class_left).setOnFocusChangeListener(this);
        findViewById(R.id.class_right).setOnFocusChangeListener(this);

        // Pointing the next-focus ids at the button itself keeps focus there for those directions.
        // onKeyDown turns DPAD_RIGHT on class_right into a page turn.
        findViewById(R.id.class_right).setNextFocusDownId(R.id.class_right);
        findViewById(R.id.class_right).setNextFocusRightId(R.id.class_right);
        findViewById(R.id.class_right).setNextFocusUpId(R.id.class_right);

        // The left button is held the same way on up, down and left; only right lets focus leave
        // it.
        findViewById(R.id.class_left).setNextFocusUpId(R.id.class_left);
        findViewById(R.id.class_left).setNextFocusDownId(R.id.class_left);
        findViewById(R.id.class_left).setNextFocusLeftId(R.id.class_left);

        RecycleViewFocusHandler recycleViewFocusHandler = new RecycleViewFocusHandler();
        // RecycleViewFocusHandler moves the focus frame as grid items become selected.
        recyclerView.setSelectedItemAtCentered(true);
        recyclerView.setOnItemListener(recycleViewFocusHandler);

        // The bridge is set on the MainUpView and then read back, so the drawable and padding are
        // applied to the instance the view actually uses.
        MainUpView focusAnim = findViewById(R.id.focusAnim);
        focusAnim.setEffectBridge(new RecyclerViewBridge());
        recyclerViewBridge = (RecyclerViewBridge) focusAnim.getEffectBridge();
        recyclerViewBridge.setUpRectResource(R.drawable.focus_drawable);//set the focus drawable

        //padding drawable
        float mul = getMultiple(1, getDimension(R.dimen.x260), getDimension(R.dimen.y130));
        // Each side is scaled by the same factor: x27 for left and right, y30 for top and bottom.
        float l = getDimension(R.dimen.x27) * mul;
        float t = getDimension(R.dimen.y30) * mul;
        float r = getDimension(R.dimen.x27) * mul;
        float b = getDimension(R.dimen.y30) * mul;
        recyclerViewBridge.setDrawUpRectPadding(new RectF(l, t, r, b));//set the padding
    }


    /* calculate the padding multiple, rounded down to one decimal */
    private float getMultiple(double defaultMul, float clientWidth, float clientHeight) {
        // Width compares x260 with y210, and height compares y130 with x131, each multiplied by
        // defaultMul.
        double width_mul = defaultMul * clientWidth / getDimension(R.dimen.y210);
        double height_mul = defaultMul * clientHeight / getDimension(R.dimen.x131);
        // The larger of the two ratios is used.
        defaultMul = width_mul > height_mul ? width_mul : height_mul;
        // Rounds down to one decimal. Example: if the dimensions resolved to 260, 210, 130 and 131
        // px, width_mul is about 1.238 and height_mul about 0.992, so the result is 1.2.
        return new BigDecimal((float) defaultMul).setScale(1, BigDecimal.ROUND_FLOOR).floatValue();
    }


    /**
     * Request codes for startActivityForResult; onActivityResult switches on them.
     */
    private final static int REQUEST_CODE_LOGIN=1;
    private final static int REQUEST_CODE_VIP=2;
    private final static int REQUEST_CODE_VIDEO=3;

    //save the click item into data
    private void saveClassItemData(@NonNull ClassItem classItem, int position){
        // Only one pending paid click is kept, and a new one replaces the old Bundle.
        if(savedData != null){
            savedData.clear();
            savedData =null;
        }
        savedData = new Bundle();
        savedData.putParcelable("classItem",classItem);
        savedData.putInt("position",position);
    }

    /**
     * Holds the last paid item and its grid position until go2VideoPlay replays it; null when
     * nothing is pending.
     */
    private Bundle savedData;

    /**
     * Does nothing when no paid click is pending.
     */
    private void go2VideoPlay(){
        if(savedData != null){
            int position = savedData.getInt("position");
            ClassItem saveItem = savedData.getParcelable("classItem");
            // Clearing the pay flag makes onItemClick take the playback branch instead of sending
            // the user to login or membership again.
            saveItem.setNeedPay(false);
            onItemClick(saveItem , position);
            // Cleared after the replay so a later result cannot play the same item twice.
            savedData = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent;
        switch (requestCode){
            case REQUEST_CODE_LOGIN://login back
               // A login result code of 0 continues the flow. A member gets a refreshed page and
               // the saved item replayed; anyone else is sent on to VipActivity.
               if(resultCode == 0 ){
                   if(SPHelper.getInstance().isVIP()){
                       requestNewPage(currentPage,currentDataItem,true);//refresh whole page
                       go2VideoPlay();
                   }else{
                       intent = new Intent(FixedClassActivity.this,VipActivity.class);
                       startActivityForResult(intent,REQUEST_CODE_VIP);//go to vip receive
                   }
               }
                break;
            case REQUEST_CODE_VIP://vip back
                // A membership result of 1 reloads the current page, so pay flags are read again
                // from the server, and replays any saved paid item.
                if(resultCode == 1){
                    requestNewPage(currentPage,currentDataItem,true);//refresh whole page
                    go2VideoPlay();
                }
                break;
            case REQUEST_CODE_VIDEO://video back
                // A player result of 1 leads to login when the stored user id is "0" and to
                // VipActivity otherwise. The flow then comes back through the two cases above.
                if(resultCode == 1){
                    if(SPHelper.getInstance().getUserID().equals("0")){
                        intent = new Intent(FixedClassActivity.this,LoginActivity.class);
                        intent.putExtra("epy", LoginActivity.PanelType.短信便捷);
                        startActivityForResult(intent,REQUEST_CODE_LOGIN);//go to login
                    }else{
                        intent = new Intent(FixedClassActivity.this,VipActivity.class);
                        startActivityForResult(intent,REQUEST_CODE_VIP);//go to vip receive
                    }
                }
                break;
        }
    }

    /** gridLayout(RecyclerViewTV) item click event */
    @Override
    public void onItemClick(@NonNull ClassItem classItem, int position) {
        // The paid item is saved first so the click can be replayed once login or membership
        // succeeds.
        if(classItem.isNeedPay()){//the item is for vip
            saveClassItemData(classItem,position);
            showToast("此视频资源需要进行购买");

            Intent intent;
            //if this is just for login , go and login
            if(SPHelper.getInstance().getUserID().equals("0")){
                intent = new Intent(FixedClassActivity.this,LoginActivity.class);
                intent.putExtra("epy", LoginActivity.PanelType.短信便捷);
                startActivityForResult(intent,REQUEST_CODE_LOGIN);//go to login
            }else{
                intent = new Intent(FixedClassActivity.this,VipActivity.class);
                startActivityForResult(intent,REQUEST_CODE_VIP);//go to vip receive
            }
        }else{

            // The player gets the same list query that requestNewPage sends (user, page, page size
            // 6, order 2) plus the product id.
            JsonObject jsonObject=new JsonObject();
            jsonObject.addProperty("uid",SPHelper.getInstance().getUserID());
            jsonObject.addProperty("product_id",ValueConfig.getProductID());
            jsonObject.addProperty("curr",String.valueOf(currentPage));
            jsonObject.addProperty("limits","6");
            jsonObject.addProperty("order_by","2");

            // Category ids are added after the fixed properties. Gson's addProperty replaces an
            // existing member, so a key present in both ends up with the category's value.
            Map<String,String> extraMap = currentDataItem.getIds();
            Iterator<Map.Entry<String,String>> iterator = extraMap.entrySet().iterator();
            Map.Entry<String, String> entry;
            while (iterator.hasNext()) {
                entry = iterator.next();
                jsonObject.addProperty(entry.getKey(),entry.getValue());
            }

            Intent intent = new Intent(FixedClassActivity.this,IjkDisplayVideoActivity.class);
            intent.putExtra("EXTRA_PLAY_REQUEST_JSON",jsonObject.toString());
            // The item's index across all pages: page 3, position 2 gives (3 - 1) * 6 + 2 = 14.
            intent.putExtra("EXTRA_PLAY_VIDEO_POSITION",(currentPage - 1)*6 + position);
            intent.putExtra("EXTRA_SCREEN_MODE",2);
            startActivityForResult(intent, REQUEST_CODE_VIDEO);
        }
    }

    /** show the focus drawable when a page button gets the focus */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus && recyclerViewBridge != null ){
            recyclerViewBridge.setVisibleWidget(true);
        }
    }

    /** set the single click event */
    @Override
    public void onClick(View v) {
        // Clicks and DPAD presses on the page buttons go through the same paging methods.
        switch (v.getId()){
            case R.id.class_left:
                onLoadPreviousPage();
                break;
            case R.id.class_right:
                onLoadNextPage();
                break;
        }
    }

    /** work when the user want to control the focus event */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        View currentFocus = getCurrentFocus();
        switch (keyCode){
            case KeyEvent.KEYCODE_DPAD_UP:/*give back the focus */
                // Only grid items, tagged "item_class", get special handling; any other view uses
                // default navigation.
                if(currentFocus == null || currentFocus.getTag() == null ){
                    return super.onKeyDown(keyCode, event);
                }
                if(!currentFocus.getTag().toString().equals("item_class")){
                    return super.onKeyDown(keyCode, event);
                }else{
                    // indexOfChild counts the grid's attached child views, so 0 to 2 is the top
                    // visible row of the three columns.
                    int position = recyclerView.indexOfChild(currentFocus);
                    if(position>=0 && position <=2){
                        // With several categories, focus goes back to the header of the current
                        // category. With one there is no header, but the key is still consumed, so
                        // focus stays on the item.
                        if(headerEventHandler.getCount() != 1){
                            recyclerViewBridge.setVisibleWidget(true);
                            headerEventHandler.giveSelectedFocusByName(currentDataItem.getName());
                        }
                        return true;
                    }else{
                        return super.onKeyDown(keyCode, event);
                    }
                }
            case KeyEvent.KEYCODE_DPAD_LEFT://go back
                // class_left keeps focus on DPAD_LEFT because its next-focus id points at itself,
                // so the key becomes a page turn instead.
                if(currentFocus != null && currentFocus.getId() == R.id.class_left){
                    onLoadPreviousPage();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:// go next
                // Same for class_right and DPAD_RIGHT.
                if(currentFocus != null && currentFocus.getId() == R.id.class_right){
                    onLoadNextPage();
                    return true;
                }
                break;
        }
        // Other keys, and LEFT or RIGHT on other views, get default handling.
        return super.onKeyDown(keyCode, event);
    }

    //go to the next page
    private void onLoadNextPage(){
        // Example: currentPage 3 and totalPage 3 give 4 > 3, so only the toast is shown. Before
        // the first response totalPage is 0, so every attempt is refused.
        if(currentPage+1 > totalPage){
            showToast("已经是最后一页了哦");
        }else{
            // isForce is false, but the page number differs, so requestNewPage still sends the
            // request.
            requestNewPage(currentPage+1, currentDataItem,false);//refresh whole page
        }
    }


    //go to the previous page
    private void onLoadPreviousPage(){
        // On page 1 only the toast is shown and nothing is loaded.
        if(currentPage-1 <=0){
            showToast("已经是第一页了哦");
        }else{
            requestNewPage(currentPage-1, currentDataItem,false);//refresh whole page
        }
    }


    /* network callback */

    /** parse the response into the class items */
    @Override
    public Object onResponse(@NonNull String url, @NonNull String response) throws Exception {
        // A missing field or a wrong JSON type throws here or in the loop, and the exception
        // leaves this method.
        JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();

        JsonObject dataObj = jsonObject.get("data").getAsJsonObject();
        JsonArray courseArray = dataObj.getAsJsonArray("list");

        int total = dataObj.get("total").getAsInt();

        // Ceiling division by the page size: a total of 13 gives 2 + 1 = 3 pages, 12 gives 2, and
        // 0 gives 0.
        totalPage = (total/6) + (total%6 > 0?1:0);
        ArrayList<ClassItem> classItems = new ArrayList<>();

        JsonObject classObject;
        String VID,name,remark,teacher,icon;
        boolean isNeedPay;
        int is_pay,is_free;
        for (JsonElement element:courseArray){
            classObject = element.getAsJsonObject();

            VID=classObject.get("id").getAsString();
            name=classObject.get("name").getAsString();
            remark=classObject.get("remark").getAsString();
            icon=classObject.get("bigimg").getAsString();
            // A JSON null teacher becomes an empty string; the other fields are read without null
            // checks.
            teacher=classObject.get("teacher_name").isJsonNull() ? "" :classObject.get("teacher_name").getAsString();
            is_free=classObject.get("is_free").getAsInt();
            is_pay=classObject.get("is_pay").getAsInt();

            // An item needs payment only when neither is_pay nor is_free is 1. For example, is_pay
            // 0 with is_free 1 plays free.
            isNeedPay = !(is_pay == 1 || is_free == 1 );

            classItems.add( new ClassItem(name,remark,teacher,icon,VID,isNeedPay) );
        }
        return classItems;
    }


    /** request was completed */
    @Override
    public void onRequestCompleted(@NonNull String url, @Nullable Object object) {
        // Null is treated as a parse failure: a toast is shown and the adapter keeps its previous
        // items.
        dismissWaitingDialog();
        if(object == null){
            showToast("解析数据发生异常");
            return;
        }

        @SuppressWarnings("unchecked")
        ArrayList<ClassItem> classItems = (ArrayList<ClassItem>)object;
        /* error check */
        if(classItems.size() == 0){
            // With one category an empty result closes the activity. With several, the empty page
            // is still shown so the user can pick another header.
            showToast("当前课程暂无数据");
            if(headerEventHandler.getCount() == 1 ){
                finish();//finish me
                return;
            }
        }

        // The page buttons take focus and clicks only when the page has items.
        findViewById(R.id.class_right).setFocusable(classItems.size() > 0 );
        findViewById(R.id.class_right).setClickable(classItems.size() > 0 );

        findViewById(R.id.class_left).setFocusable(classItems.size() > 0 );
        findViewById(R.id.class_left).setClickable(classItems.size() > 0);

        // The adapter gets the new page, and the label below then shows the current page over the
        // total, e.g. 2/3.
        classAdapter.updateSource(classItems,true);
        ((TextView)findViewById(R.id.class_page_state)).setText(String.format(Locale.CHINESE,"%d/%d 页",currentPage,totalPage));
        /* complete */
        if(headerEventHandler.getCount() == 1 && currentPage == 1 ){
            //give the focus
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A single category has no header row to take focus, so on page 1 the first
                    // grid child is focused after 300 ms. getChildAt(0) can be null if nothing is
                    // laid out yet, hence the check.
                    RecyclerView recyclerView = findViewById(R.id.recycleView);
                    View child = recyclerView.getLayoutManager().getChildAt(0);
                    if (child != null) {
                        child.requestFocusFromTouch();
                    }
                }
            },300);
        }
    }

    /** time out */
    @Override
    public void onNetworkTimeout(@NonNull String url) {
        // Restores the page and category from before the failed request, so paging and the header
        // focus check compare against what is still on screen. totalPage is left unchanged.
        dismissWaitingDialog();
        currentPage = previousPage;
        currentDataItem = previousDataItem;
        showToast("网络请求超时或服务器异常");
    }

    /** request error */
    @Override
    public void onDataError(@NonNull String url, @NonNull Exception exception) {
        // Same restore as onNetworkTimeout; the exception text is added to the toast.
        dismissWaitingDialog();
        currentPage = previousPage;
        currentDataItem = previousDataItem;
        showToast("请求发生异常 "+exception);
    }


    /**
     * focus handler , this is about recycle view focus update issue
     */
    private class RecycleViewFocusHandler implements RecyclerViewTV.OnItemListener {
        /**
         * The last selected item view, handed to setUnFocusView when the next selection starts.
         */
        private View oldView; //keep the object

        @Override
        public void onItemPreSelected(RecyclerViewTV parent, View itemView, int position) {
            // Runs before the selection moves, releasing the previously selected view from the
            // bridge.
            if (recyclerViewBridge != null) {
                recyclerViewBridge.setVisibleWidget(false);
                recyclerViewBridge.setUnFocusView(oldView);
            }
        }
        @Override
        public void onItemSelected(RecyclerViewTV parent, View itemView, int position) {
            // Points the bridge at the newly selected item with scale 1.0 and remembers the view
            // for the next pre-selection.
            if (recyclerViewBridge != null) {
                recyclerViewBridge.setVisibleWidget(false);
                recyclerViewBridge.setFocusView(itemView, 1.0f);
                this.oldView = itemView;
            }
        }
        @Override
        public void onReviseFocusFollow(RecyclerViewTV parent, View itemView, int position) {
            // Same steps as onItemSelected, used when the grid corrects which item the frame
            // follows.
            if (recyclerViewBridge != null) {
                recyclerViewBridge.setVisibleWidget(false);
                recyclerViewBridge.setFocusView(itemView, 1.0f);
                this.oldView = itemView;
            }
        }
    }


    /**
     * manages the header list and its events
     */
    private class HeaderEventHandler implements View.OnFocusChangeListener,View.OnClickListener{
        /**
         * The order of this list sets the header positions, since each header's id and tag are its
         * index here.
         */
        private final ArrayList<ClassDataItem > classDataItems ;//the main data
        /**
         * Header views in the same order. The list stays empty with one category because initData
         * returns early.
         */
        private final ArrayList<View> headerViews;//the header

        /* init */
        HeaderEventHandler(ArrayList<ClassDataItem> classDataItems){
            this.classDataItems=classDataItems;
            headerViews = new ArrayList<>(this.classDataItems.size());
        }

        /* get the count of the list */
        int getCount(){
            return classDataItems.size();
        }

        /* get object from the list ,index error will return null , so check null properly */
        @Nullable
        ClassDataItem getObject(int index){
            // An out-of-range index gives null, which requestNewPage then ignores.
            return (index<0 || index >=classDataItems.size() ) ? null : classDataItems.get(index);
        }

        /* init header view and layout */
        @SuppressLint("InflateParams")
        void  initData(){
            /* skip the wrong action */
            if(classDataItems.size() == 1){return;}

            // One header per category is inflated and added to class_header_container.
            LinearLayout linearLayout = findViewById(R.id.class_header_container);
            for(int pos=0 ; pos < classDataItems.size(); pos++ ){
                ClassDataItem dataItem = classDataItems.get(pos);//get object

                View headerView = LayoutInflater.from(FixedClassActivity.this).inflate(R.layout.item_class_header,null);//inflate
                // The id equals the position, so the next-focus ids below can name neighbouring
                // headers by index. Up stays put, left from the first header stays on it, and
                // right from the last header stays on it.
                headerView.setId(pos);
                headerView.setNextFocusUpId(pos);
                headerView.setNextFocusLeftId(pos == 0? 0:pos-1);
                headerView.setNextFocusRightId(pos+1 >=classDataItems.size() ? pos:pos+1);

                // onClick, onFocusChange and the lookups read the position back from this tag.
                headerView.setTag(pos);//set tag

                headerView.setOnClickListener(this);//a click selects the header and loads its data

                headerView.setOnFocusChangeListener(this);
                int minHSize = (int)getDimension(R.dimen.x15);
                headerView.setPadding(minHSize,0,minHSize,0);//init padding

                ( (TextView)headerView.findViewById(R.id.item_class_header_text) ).setText(dataItem.getName());//init data text
                ( (TextView)headerView.findViewById(R.id.item_class_header_text) ).setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int)getDimension(R.dimen.y50));//linear layout param
                // The first header gets a left margin, the last a right margin, and those between
                // a bottom margin, each of x20.
                if(pos == 0){
                    layoutParams.setMargins((int)getDimension(R.dimen.x20),0,0,0);
                }else if(pos == classDataItems.size()-1 ){
                    layoutParams.setMargins(0,0,(int)getDimension(R.dimen.x20),0);
                }else{
                    layoutParams.setMargins(0,0,0,(int)getDimension(R.dimen.x20));
                }
                linearLayout.addView(headerView,layoutParams);//add it
                headerViews.add(headerView);
            }
            linearLayout.requestLayout();//refresh it
        }


        /* give the focus to the header by position */
        void giveSelectedFocusByPosition(int position){
            /* skip the wrong action */
            if(classDataItems.size() == 1){
                if(isTVMode()){
                    headerViews.get(0).performClick();//simulate
                }
                return;
            }

            // In TV mode focus is requested, and the focus listener loads the page unforced.
            // Otherwise a click is simulated, which forces the load. Only the first header with a
            // matching tag is used.
            for(View child:headerViews){
                if(child.getTag() != null && child.getTag() instanceof Integer ){
                    int index= (int)child.getTag();
                    if(index == position ){
                        if(isTVMode()){
                            child.requestFocus();
                        }else{
                            child.performClick();
                        }
                        return;
                    }
                }
            }
        }


        /* give the focus to the header by key name */
        void giveSelectedFocusByName(String name){
            /* skip the wrong action */
            if(classDataItems.size() == 1){return;}

            // Finds the first category with the given name; if none matches, nothing is focused.
            int position = -1 ;
            for(int pos = 0; pos < classDataItems.size(); pos++){
                if(classDataItems.get(pos).getName().equals(name)){
                    position =pos;
                    break;
                }
            }

            if(position == -1){return;}

            // Focusing the header calls onFocusChange, which marks it selected and skips reloading
            // when its category is the same object as currentDataItem.
            for(View child:headerViews){
                if(child.getTag() != null && child.getTag() instanceof Integer ){
                    int index= (int)child.getTag();
                    if(index == position ){
                        child.requestFocus();
                        break;
                    }
                }
            }
        }

        /* update the background of the selected header */
        private void updateSelectedImage(int position ){
            for(View child:headerViews){
                if(child.getTag() != null && child.getTag() instanceof Integer ){
                    int index= (int)child.getTag();
                    // Resource 0 clears the background, so only the selected header shows the
                    // highlight shape.
                    child.setBackgroundResource( (position == index) ? R.drawable.shape_fix_class_top : 0);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // A click always reloads page 1 of that category, forced, even when that category is
            // already shown.
            if(v.getTag() != null ){
                int index = (int)v.getTag();
                ClassDataItem classDataItem = classDataItems.get( index          );
                recyclerViewBridge.setVisibleWidget(true);
                updateSelectedImage(index);
                requestNewPage(1,classDataItem,true);
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Headers that are a FocusAnimFrameLayout play their animation both on gaining and on
            // losing focus.
            if(v instanceof  FocusAnimFrameLayout){
                ( (FocusAnimFrameLayout) v).playAnimation(hasFocus);
            }

            // Gaining focus marks the header selected at once. The reload is skipped when its
            // category is the same object as currentDataItem (a reference comparison); otherwise
            // requestNewPage still compares names and page numbers.
            if(hasFocus){
                int index = (int)v.getTag();
                ClassDataItem classDataItem = classDataItems.get( index          );
                recyclerViewBridge.setVisibleWidget(true);
                updateSelectedImage(index);
                if(currentDataItem != classDataItem){
                    requestNewPage(1,classDataItem,false);
                }
            }
        }
    }


    /* activity state */
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
