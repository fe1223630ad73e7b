/*
 * Shows one goods item passed in through arguments and lets a logged-in user send it to
 * GoodsBasketActivity. newInstance stores the GoodsItem as a parcelable argument, onCreate reads
 * it back, and onViewCreated fills the image, texts and buttons from it. The item type decides
 * whether the buy text or the add-to-basket button is shown. For PRE items the prices decide
 * whether a cash cost and the points checkbox appear, and the isPoints flag they set is read when
 * the basket button is clicked.
 */
package com.cynovia.ukraine.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cynovia.ukraine.R;
import com.cynovia.ukraine.ShellActivity;
import com.cynovia.ukraine.activities.GoodsBasketActivity;
import com.cynovia.ukraine.objects.GoodsBasketItem;
import com.cynovia.ukraine.objects.GoodsItem;

public class GoodsDescriptionFragment extends BaseFragment {

  private GoodsItem goodsItem;
  /**
   * Defaults to false; only the PRE branch and its checkbox change it, and the basket click reads
   * it at click time.
   */
  private boolean isPoints;

  public GoodsDescriptionFragment() {
    super(R.layout.fragment_goods_description);
  }

  public static GoodsDescriptionFragment newInstance(GoodsItem goodsItem) {
    Bundle params = new Bundle();
    params.putParcelable(GoodsItem.GOODS_ITEM, goodsItem);
    GoodsDescriptionFragment goodsDescriptionFragment = new GoodsDescriptionFragment();
    goodsDescriptionFragment.setArguments(params);
    return goodsDescriptionFragment;
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // goodsItem stays null without arguments, and onViewCreated reads it straight away, so the
    // fragment must be made through newInstance.
    Bundle bundle = getArguments();
    if (bundle != null) {
      goodsItem = bundle.getParcelable(GoodsItem.GOODS_ITEM);
    }
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ImageView image = (ImageView) view.findViewById(R.id.image);
    TextView goodName = (TextView) view.findViewById(R.id.good_name);
    TextView goodDescription = (TextView) view.findViewById(R.id.good_description);
    final TextView bonuses = (TextView) view.findViewById(R.id.bonuses);
    TextView buyGoods = (TextView) view.findViewById(R.id.buy_goods);
    final TextView costGoods = (TextView) view.findViewById(R.id.cost);
    final TextView uahGoods = (TextView) view.findViewById(R.id.uah);
    Button addBasket = (Button) view.findViewById(R.id.add_basket);
    CheckBox buyBallUah = (CheckBox) view.findViewById(R.id.buy_ball_uah);
    // INS items show the buy text and no basket button; every other type gets the basket button
    // instead.
    buyGoods.setVisibility(goodsItem.goodsType.equals(GoodsItem.INS) ? View.VISIBLE : View.GONE);
    addBasket.setVisibility(goodsItem.goodsType.equals(GoodsItem.INS) ? View.GONE : View.VISIBLE);
    // The stored path's first character is dropped before it is appended to the base URL, so an
    // image "/a/b.png" loads from the base URL plus "a/b.png". An empty path hides the image view.
    if (goodsItem.image.length() > 0) {
      ImageLoader.getInstance()
          .displayImage("https://api.app.example/" + goodsItem.image.substring(1),
              image, options);
    } else {
      image.setVisibility(View.GONE);
    }
    goodName.setText(goodsItem.title);
    goodDescription.setText(goodsItem.description);

    // The bonus price is shown when it is set; otherwise price50 is shown.
    if (goodsItem.bonusPrice > 0) {
      bonuses.setText(String.valueOf(goodsItem.bonusPrice));
    } else {
      bonuses.setText(String.valueOf(goodsItem.price50));
    }

    // With no cash price and no points price, isPoints is false. With both prices but no bonus
    // price, the cash cost shows and the checkbox is locked on, so isPoints is true. With all
    // three set, the user chooses. For example, cachPrice50 120, price50 300 and bonusPrice 0 show
    // 120 with the box checked and disabled.
    if (goodsItem.goodsType.equals(GoodsItem.PRE)) {
      if (goodsItem.cachPrice50 == 0 && goodsItem.price50 == 0) {
        isPoints = false;
      }
      if (goodsItem.cachPrice50 > 0 && goodsItem.price50 > 0 && goodsItem.bonusPrice == 0) {
        costGoods.setVisibility(View.VISIBLE);
        uahGoods.setVisibility(View.VISIBLE);
        buyBallUah.setVisibility(View.VISIBLE);
        buyBallUah.setChecked(true);
        buyBallUah.setEnabled(false);
        costGoods.setText(String.valueOf(goodsItem.cachPrice50));
        isPoints = true;
      }
      if (goodsItem.cachPrice50 > 0 && goodsItem.price50 > 0 && goodsItem.bonusPrice > 0) {
        costGoods.setVisibility(View.GONE);
        uahGoods.setVisibility(View.GONE);
        buyBallUah.setVisibility(View.VISIBLE);
        // Checking the box shows the cash cost and sets isPoints; unchecking it hides the cost and
        // clears isPoints.
        buyBallUah.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
              costGoods.setVisibility(View.VISIBLE);
              uahGoods.setVisibility(View.VISIBLE);
              costGoods.setText(String.valueOf(goodsItem.cachPrice50));
              isPoints = true;
            } else {
              costGoods.setVisibility(View.GONE);
              uahGoods.setVisibility(View.GONE);
              isPoints = false;
            }
          }
        });
      }
    }
    addBasket.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Only a logged-in user reaches the basket; anyone else gets a warning dialog.
        if (ShellActivity.userPreferences.isLoggedIn()) {
          Intent intent = new Intent(getActivity().getApplicationContext(), GoodsBasketActivity.class);
          // The basket item carries the current isPoints choice. It is put in a bundle under
          // GOODS_ITEM, and that bundle goes into the intent under BUNDLE.
          GoodsBasketItem goodsBasketItem = new GoodsBasketItem(goodsItem, isPoints);
          Bundle bundle = new Bundle();
          bundle.putParcelable(GoodsItem.GOODS_ITEM, goodsBasketItem);
          intent.putExtra(GoodsItem.BUNDLE, bundle);
          startActivity(intent);
        } else {
          showDialog(getResources().getString(R.string.warning_login));
        }
      }
    });
  }

  /**
   * Loads the list_of_fuel drawable when loading fails, resets the view before each load, and
   * caches in memory and on disk. The field is set when the fragment is built, so it exists before
   * onViewCreated uses it.
   */
  DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.list_of_fuel)
      .resetViewBeforeLoading(true)
      .cacheInMemory(true)
      .cacheOnDisk(true)
      .build();
}
