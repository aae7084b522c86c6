package y;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.alnolor.base.dao.BaseConfig;
import com.ralrefen.openlauncher.databinding.GiftItemBinding;

import app.util.DimenUtils;

/** One promoted app or tool: its icon and name; a tap opens it in the Play Store. */
public class GiftItemView extends FrameLayout {

    public GiftItemBinding binding;

    public GiftItemView(Context context) {
        super(context);
        binding = GiftItemBinding.inflate(LayoutInflater.from(context), this, true);
    }

    public void setItem(BaseConfig.more_apps app) {
        binding.nameText.setText(app.name);
        Glide.with(getContext()).load(app.icon).into(binding.iconImage);
        setOnClickListener(v -> DimenUtils.openPlayStore(getContext(), app.package_name));
    }
}
