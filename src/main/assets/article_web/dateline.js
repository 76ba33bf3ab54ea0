// Puts the story's dateline at the start of its first paragraph.
(function () {
    var dateline = document.getElementById("frn-dateline");
    var first = document.querySelector("#frn-body p");
    if (!dateline || !first || !dateline.textContent.trim()) {
        return;
    }
    var span = document.createElement("span");
    span.className = "frn-dateline";
    span.textContent = dateline.textContent.trim() + " \u2014 ";
    first.insertBefore(span, first.firstChild);
    dateline.parentNode.removeChild(dateline);
})();
