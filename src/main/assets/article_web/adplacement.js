// Places the inline ad slot after the paragraph at frnAdLocation (or at the end of a shorter
// story) and reports the slot's top and bottom, in CSS pixels, to FrnNative.onInlineAdsFound.
(function () {
    var body = document.getElementById("frn-body");
    if (!body) {
        return;
    }
    var paragraphs = body.querySelectorAll("p");
    var location = parseInt(frnAdLocation, 10) || 0;
    var slot = document.createElement("div");
    slot.className = "frn-inline-ad";
    slot.setAttribute("data-ad-target", frnAdTarget);
    slot.textContent = "Advertisement";
    if (location > 0 && location <= paragraphs.length) {
        var after = paragraphs[location - 1];
        after.parentNode.insertBefore(slot, after.nextSibling);
    } else {
        body.appendChild(slot);
    }
    function report() {
        var rect = slot.getBoundingClientRect();
        var top = Math.round(rect.top + window.pageYOffset);
        if (window.FrnNative) {
            FrnNative.onInlineAdsFound(top, top + Math.round(rect.height));
        }
    }
    if (document.readyState === "complete") {
        report();
    } else {
        window.addEventListener("load", report);
    }
})();
