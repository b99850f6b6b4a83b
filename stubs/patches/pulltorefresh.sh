#!/bin/sh
# The app was written against a modified Chris Banes PullToRefresh 2.1.1 whose ILoadingLayout also
# has setTextColor(int) (global-buy pages), setTextSize(int) (label size in sp) and setShopDetails()
# (the goods detail's "back to the goods" header: labels only, no arrow, progress or last-updated
# line). This adds them to the library source unpacked from the apklib.
# Usage: pulltorefresh.sh <dir holding com/handmark/pulltorefresh/library>; idempotent.
set -e
lib="$1/com/handmark/pulltorefresh/library"
if ! grep -q setTextColor "$lib/ILoadingLayout.java"; then
	sed -i 's|^\tpublic void setTextTypeface(Typeface tf);|&\n\n\tpublic void setTextColor(int color);|' "$lib/ILoadingLayout.java"
	sed -i 's|^\tpublic void setTextTypeface(Typeface tf) {|\tpublic void setTextColor(int color) {\n\t\tfor (LoadingLayout layout : mLoadingLayouts) {\n\t\t\tlayout.setTextColor(color);\n\t\t}\n\t}\n\n&|' "$lib/LoadingLayoutProxy.java"
	sed -i 's|^\tpublic void setTextTypeface(Typeface tf) {|\tpublic void setTextColor(int color) {\n\t\tsetTextColor(ColorStateList.valueOf(color));\n\t}\n\n&|' "$lib/internal/LoadingLayout.java"
fi
grep -q setShopDetails "$lib/ILoadingLayout.java" && exit 0
python3 - "$lib" <<'PY'
import sys
lib = sys.argv[1]
def patch(name, anchor, add):
    p = lib + '/' + name
    s = open(p).read()
    i = s.index(anchor) + len(anchor)
    open(p, 'w').write(s[:i] + add + s[i:])
patch('ILoadingLayout.java', 'public void setTextTypeface(Typeface tf);',
      '\n\n\t/**\n\t * Sets the size of the labels, in sp.\n\t */\n\tpublic void setTextSize(int size);\n\n'
      '\t/**\n\t * Shows the labels only: no arrow, progress or last-updated line.\n\t */\n\tpublic void setShopDetails();')
patch('LoadingLayoutProxy.java', '''			layout.setTextTypeface(tf);
		}
	}''', '''

	public void setTextSize(int size) {
		for (LoadingLayout layout : mLoadingLayouts) {
			layout.setTextSize(size);
		}
	}

	public void setShopDetails() {
		for (LoadingLayout layout : mLoadingLayouts) {
			layout.setShopDetails();
		}
	}''')
patch('internal/LoadingLayout.java', '''		mHeaderText.setTypeface(tf);
	}''', '''

	public void setTextSize(int size) {
		mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		mSubHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public void setShopDetails() {
		mShopDetails = true;
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.GONE);
		mSubHeaderText.setVisibility(View.GONE);
	}

	private boolean mShopDetails;''')
# reset() and refreshing() show the arrow and the progress again: not in the shop-details form
p = lib + '/internal/LoadingLayout.java'
s = open(p).read()
s = s.replace('\t\tmHeaderImage.setVisibility(View.VISIBLE);\n', '\t\tmHeaderImage.setVisibility(mShopDetails ? View.GONE : View.VISIBLE);\n')
s = s.replace('\t\t\tmHeaderProgress.setVisibility(View.VISIBLE);\n', '\t\t\tmHeaderProgress.setVisibility(mShopDetails ? View.GONE : View.VISIBLE);\n')
open(p, 'w').write(s)
PY
