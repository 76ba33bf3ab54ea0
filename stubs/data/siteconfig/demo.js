var wn = wn || {};
wn.config = wn.config || {};
wn.config.set = function (key, value) { wn.config[key] = value; };
wn.config.set('wn.video.site.enableabrstreaming',true);
wn.config.set('wn.video.site.autoplay',false);
