/*
 * Shows one handout's HTML in a WebView and swaps it whenever a handout id arrives on EventBus,
 * such as the one VedioPlayCatalogFragment posts when a unit is tapped. The first id comes from
 * the arguments. Each id, from either source, goes through requestData, which fetches the handout
 * and wraps the first payload item's content in the fixed start and end HTML. It then loads that
 * page, or shows the empty text when there is nothing to show.
 */
package com.zalnoza.medicinejd.project.video.fragment;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalnoza.medicinejd.R;
import com.zalnoza.medicinejd.base.BaseFragment;
import com.zalnoza.medicinejd.http.listener.OnRequestListener;
import com.zalnoza.medicinejd.http.vedio.GsonWrapper;
import com.zalnoza.medicinejd.http.vedio.HttpEntity;
import com.zalnoza.medicinejd.http.vedio.HttpRequest;
import com.zalnoza.medicinejd.project.video.entity.eventbus.EventBusHandOutIdEntity;
import com.zalnoza.medicinejd.project.video.entity.request.GetHandOutEntity;
import com.zalnoza.medicinejd.project.video.entity.result.HandOutEntity;
import com.zalnoza.medicinejd.utils.L;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VedioPlayHandoutsFragment extends BaseFragment {

    WebView wv_content;
    /**
     * The handout currently wanted. requestData reads it, and replies for any earlier value are
     * ignored.
     */
    String id;
    TextView tv_empty;

    //设置统一的内容头部分,编码
    public final String start = "" +
            "<!DOCTYPE HTML>\n" +
            "<html>\n" +
            "    <head>\n" +
            "        <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n" +
            "    <body>";
    //设置统一的内容尾部分
    public final String end = "" +
            "</body>\n" +
            "</html>";

    public VedioPlayHandoutsFragment() {

    }

    @Override
    public int getContentView() {
        return R.layout.frag_handout;
    }

    @Override
    public void initContentView(View viewContent) {
        // Registration pairs with the unregister in onDestroy; until then this fragment receives
        // every posted handout id.
        EventBus.getDefault().register(this);
        tv_empty = viewContent.findViewById(R.id.tv_empty);
        wv_content = viewContent.findViewById(R.id.wv_content);
    }

    @Override
    public void initData() {
        if (getArguments() != null) {
            L.Li("========================讲义====================================");
            id = getArguments().getString("BUNDLE_EXTRA_HANDOUT");
            requestData();
        }
    }

    /**
     * Delivered on the main thread, so the views can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusHandOutIdEntity event) {
        L.Li(event.id + "============讲义");
        if (event.id != null) {
            if (tv_empty != null) {
                tv_empty.setVisibility(View.GONE);
            }
            id = event.id;
            requestData();
        } else {
            if (tv_empty != null) {
                tv_empty.setVisibility(View.VISIBLE);
            }
        }
    }

    private void requestData() {
        ArrayList<GetHandOutEntity> params = new ArrayList<>();
        params.add(new GetHandOutEntity(id));
        HttpEntity entity = new HttpEntity<>("CmChapterSectionMgr", "GetHandOut", params);
        // Captures the id this request is for, so it can be compared with the field when the reply
        // arrives.
        final String handoutId = id;
        HttpRequest.request(entity, new OnRequestListener() {
            @Override
            public void onSuc(String result) {
                // An answer for a handout asked for before the current one is dropped.
                if (!TextUtils.equals(handoutId, id)) return;
                if (tv_empty != null) {
                    tv_empty.setVisibility(View.GONE);
                }
                HandOutEntity entity = GsonWrapper.instanceOf().parseJson(result, HandOutEntity.class);
                if (entity == null) {
                    tv_empty.setVisibility(View.VISIBLE);
                } else if (entity.status == 0) {
                    // Only the first payload item is shown; its content goes between start and end
                    // to form a full utf-8 page.
                    if (entity.payload.size() != 0) {
                        HandOutEntity.PayloadBean bean = entity.payload.get(0);
                        String codeContent = start + bean.content + end;
                        // There is no base URL, and a null mime type falls back to text/html. The
                        // utf-8 encoding matches the meta tag in start.
                        wv_content.loadDataWithBaseURL(null, codeContent, null, "utf-8", null);
                    } else {
                        if (tv_empty != null) {
                            tv_empty.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (tv_empty != null) {
                        tv_empty.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(String e) {
                if (!TextUtils.equals(handoutId, id)) return;
                if (tv_empty != null) {
                    tv_empty.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
