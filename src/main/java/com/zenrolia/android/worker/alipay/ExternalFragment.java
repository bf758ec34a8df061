/*
 * Fills a payment summary page, showing the subject, description and price, from the host
 * activity's intent extras. The regular order extras are read first, and the scan-to-pay extras
 * take over only where the regular ones are absent, so the order of the reads below decides what
 * is displayed.
 */
package com.zenrolia.android.worker.alipay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrolia.android.worker.R;

/**
 * 支付商品信息页面
 * 
 */
public class ExternalFragment extends Fragment {
	private String smzf_type;
	private String smzf_jine;
	private View view;
	private TextView product_subject;
	private String type;
	private String jinr;
	private String sjje;
	private String dingdanhao;
	private String smzf_dingdanhao;


	private TextView spms;


	private TextView product_price;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment framework attaches the returned
		// view itself.
		view = inflater.inflate(R.layout.pay_external, container, false);

		product_subject = (TextView) view.findViewById(R.id.product_subject);
		type = getActivity().getIntent().getStringExtra("type");
		product_subject.setText(type);

		spms = (TextView) view.findViewById(R.id.spms);
		type = getActivity().getIntent().getStringExtra("type");
		spms.setText(type);

		jinr = getActivity().getIntent().getStringExtra("jinr");
		sjje = getActivity().getIntent().getStringExtra("sjzfjine");

		product_price = (TextView) view.findViewById(R.id.product_price);
		// The paid amount "sjzfjine" wins over the plain amount "jinr". For example, jinr "100"
		// and sjzfjine "80" displays "80", while a missing sjzfjine falls back to "100".
		if (sjje == null) {
			product_price.setText(jinr);

		} else if (sjje != null) {
			product_price.setText(sjje);
		} else if (smzf_jine != null && sjje == null && jinr == null) {
			product_price.setText(sjje);
		}

		// The scan-to-pay description replaces both text views only when the regular "type" extra
		// was missing.
		smzf_type = getActivity().getIntent().getStringExtra("smzf_type");
		if (smzf_type != null && type == null) {
			spms.setText(smzf_type);
		}
		if (smzf_type != null && type == null) {
			product_subject.setText(smzf_type);
		}
		// This runs after the price branch above, so the scan-to-pay amount shows only if both
		// earlier amounts are null. For example, sjje and jinr null with smzf_jine "12.00"
		// displays "12.00".
		smzf_jine = getActivity().getIntent().getStringExtra("smzf_jine");
		if (smzf_jine != null && sjje == null && jinr == null) {
			product_price.setText(smzf_jine);
		}

		return view;
	}
}
