/*
 * Loads the quick instructions available for one device, shows them in a plain list, and sends the
 * tapped one after a confirm dialog. Requests go out through mSProxy.Method, and their replies
 * come back as EventBusModel posts to onEventMainThread. That method tells query replies from send
 * replies by model.caller and by each method's success or failure flag. mInstructions and the
 * adapter's strings are filled together in the same order, so a list position indexes straight
 * into mInstructions.
 */
package com.fennovel.app.modules.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.QueryFastInstructionModel;
import com.fennovel.app.entitys.QueryFastInstructionModel.FastInstruction;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 指令：列出设备可用的快捷指令（QueryFastInstruction），确认后发送（FastSendIns），
 * 并显示服务器的应答。extras: imei, icon。
 */
@ContentView(R.layout.device_command_activity)
public class CommandActivity extends BaseActivity {

    @ViewInject(R.id.command_imei)
    TextView mImeiText;
    @ViewInject(R.id.command_empty)
    TextView mEmptyText;
    @ViewInject(R.id.command_list)
    ListView mListView;
    @ViewInject(R.id.command_result)
    TextView mResultText;

    private String mImei;
    private final List<FastInstruction> mInstructions = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    /**
     * The last instruction passed to sendInstruction. It is read only when a send reply arrives,
     * to prefix the reply with the instruction's name, and it is never cleared.
     */
    private FastInstruction mSending;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("command_title"));
        getNavigation().setShowBackButton(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImei = getIntent().getStringExtra("imei");
        mImeiText.setText(mLanguageUtil.getString("common_imei") + ": " + mImei);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid for mInstructions because showInstructions adds to it and
                // to the adapter in step.
                confirmSend(mInstructions.get(position));
            }
        });
        // Registers before the first request so the reply is not missed. The matching unregister
        // is in onDestroy.
        EventBus.getDefault().register(this);
        queryInstructions();
    }

    private void queryInstructions() {
        showProgressDialog(mLanguageUtil.getString("common_loading"));
        // The wait dialog stays open until onEventMainThread receives the reply for this request.
        mSProxy.Method("QueryFastInstruction", mImei);
    }

    private void confirmSend(final FastInstruction instruction) {
        // Uses the platform AlertDialog; command_confirm_send is a format string that receives the
        // instruction name.
        new AlertDialog.Builder(this)
                .setMessage(String.format(mLanguageUtil.getString("command_confirm_send"), instruction.instructionName))
                .setNegativeButton(mLanguageUtil.getString("common_cancel_text"), null)
                .setPositiveButton(mLanguageUtil.getString("common_text_OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendInstruction(instruction);
                    }
                })
                .show();
    }

    private void sendInstruction(FastInstruction instruction) {
        mSending = instruction;
        showProgressDialog(mLanguageUtil.getString("common_sending_request"));
        mSProxy.Method("FastSendIns", mImei, instruction.insType, instruction.instructionName);
    }

    public void onEventMainThread(EventBusModel model) {
        // Replies with any other caller, or with neither flag, are ignored.
        if ("CommandActivity.queryInstructions".equals(model.caller)) {
            if (model.flag.equals(C.message.getSuccessFlag("QueryFastInstruction"))) {
                closeProgressDialog();
                showInstructions(model.getData());
            } else if (model.flag.equals(C.message.getFailureFlag("QueryFastInstruction"))) {
                handlerFailureFlag(model);
                showEmpty(mLanguageUtil.getString("protocol_data_load_fail"));
            }
        } else if ("CommandActivity.sendInstruction".equals(model.caller)) {
            if (model.flag.equals(C.message.getSuccessFlag("FastSendIns"))) {
                closeProgressDialog();
                PackageModel data = model.getData();
                if (data == null) {
                    // A null payload closes the wait dialog but shows no result.
                    return;
                }
                // With no remembered instruction the name is empty, so the line starts with ": ".
                String name = mSending == null ? "" : mSending.instructionName;
                String text;
                // A non-zero code shows that code's message. Otherwise a non-empty String payload
                // is shown as the server's reply, and anything else shows the generic success
                // text. Example: code 0 with payload "OK" displays "<name>: OK".
                if (data.code != 0) {
                    text = RetCode.getCodeMsg(this, data.code);
                } else if (data.getData() instanceof String && !((String) data.getData()).isEmpty()) {
                    text = (String) data.getData();
                } else {
                    text = mLanguageUtil.getString("command_send_success");
                }
                mResultText.setVisibility(View.VISIBLE);
                mResultText.setText(name + ": " + text);
                showToast(text);
            } else if (model.flag.equals(C.message.getFailureFlag("FastSendIns"))) {
                handlerFailureFlag(model);
            }
        }
    }

    private void showInstructions(PackageModel data) {
        if (data == null) {
            return;
        }
        if (data.code != 0) {
            // The earlier list is left in place; only the empty-state text changes.
            showEmpty(RetCode.getCodeMsg(this, data.code));
            return;
        }
        mInstructions.clear();
        mAdapter.clear();
        // A null-record reply or a payload of another type leaves the list empty, which then shows
        // command_none.
        if (!data.isNullRecord && data.getData() instanceof QueryFastInstructionModel) {
            QueryFastInstructionModel model = (QueryFastInstructionModel) data.getData();
            if (model.instructions != null) {
                for (FastInstruction instruction : model.instructions) {
                    // Entries without a name are skipped, so every row has a label and both lists
                    // stay aligned.
                    if (instruction == null || instruction.instructionName == null) {
                        continue;
                    }
                    mInstructions.add(instruction);
                    String desc = instruction.instructionDesc;
                    // The description goes on a second line only when it is present.
                    mAdapter.add(desc == null || desc.isEmpty() ? instruction.instructionName
                            : instruction.instructionName + "\n" + desc);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        if (mInstructions.isEmpty()) {
            showEmpty(mLanguageUtil.getString("command_none"));
        } else {
            mEmptyText.setVisibility(View.GONE);
        }
    }

    private void showEmpty(String text) {
        mEmptyText.setText(text);
        mEmptyText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
