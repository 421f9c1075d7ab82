/*
 * Holds the child views of one secretary_listview_item row for a RecyclerView. Each view is looked
 * up once when the holder is built, so binding code can set it directly through the public fields.
 * SecretaryAdapter creates the holder in onCreateViewHolder and fills it in onBindViewHolder. Each
 * cast must match the widget declared for that id in the layout, or building the holder throws a
 * ClassCastException.
 */
package cn.quavero.cubinote.adpter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.component.CircleNetworkImageView;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.HintView;

public class ScripSecretaryViewHolder extends RecyclerView.ViewHolder {
    public CommonButton tv_reply;
    public CircleNetworkImageView ivHead;
    public TextView tvUserName,tvContent,dateTime,tvRemark;
    public HintView hvNumber;
    public View line;
    public LinearLayout llRemark;
    public LinearLayout showLL;

    public ScripSecretaryViewHolder(@NonNull View itemView) {
        super(itemView);

        tv_reply = (CommonButton) itemView.findViewById(R.id.secretary_reply);
        dateTime = (TextView) itemView.findViewById(R.id.tv_datetime);
        tvContent = (TextView) itemView.findViewById(R.id.tv_content);
        tvUserName = (TextView) itemView.findViewById(R.id.tv_user_name);
        tvRemark = (TextView) itemView.findViewById(R.id.tv_remark_name);
        ivHead = (CircleNetworkImageView) itemView.findViewById(R.id.iv_user_pic);
        hvNumber = (HintView) itemView.findViewById(R.id.hintview_number);
        line = itemView.findViewById(R.id.view_line);
        llRemark = (LinearLayout) itemView.findViewById(R.id.ll_remark);
        showLL = (LinearLayout) itemView.findViewById(R.id.script_secretary_ll);
    }
}
