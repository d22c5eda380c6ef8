package app.adapter;

import android.content.Context;

import java.util.List;

import app.common.AssetImageLoader;

import net.prilevel.app.R;
import net.prilevel.app.adapter.base.BaseAdapter;
import net.prilevel.app.adapter.base.BaseViewHolder2;
import net.prilevel.app.entry.NationInfoEntity;

/**
 * The country picker's list: a row with flag, name and dial code for each country, and a letter
 * row (type 1) before each initial. Only country rows report taps.
 */
public class NationAdapter extends BaseAdapter<NationInfoEntity> {

    public NationAdapter(Context context) {
        super(context, R.layout.item_nation);
    }

    public void setData(List<NationInfoEntity> nations) {
        replaceAll(nations);
    }

    /**
     * The position of the letter row of that initial, or -1 when no country starts with it.
     */
    public int getPositionForLetter(char letter) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).sortLetters.charAt(0) == letter) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getLayoutResId(NationInfoEntity item, int position) {
        return item.type == 1 ? R.layout.item_nation_letter : R.layout.item_nation;
    }

    @Override
    public void onUpdate(BaseViewHolder2 holder, NationInfoEntity item, final int position) {
        if (item.type == 1) {
            holder.setText2(R.id.nation_letter, item.sortLetters);
            return;
        }
        holder.setImageBitmap2(R.id.nation_flag, AssetImageLoader.loadAssetPng(mContext, item.code, item.dial_code));
        holder.setText2(R.id.nation_name, item.name);
        holder.setText2(R.id.nation_dial_code, item.dial_code);
        holder.setItemOnClick(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        });
    }
}
