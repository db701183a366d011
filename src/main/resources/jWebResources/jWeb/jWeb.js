/*
 * jWeb client: loads the controls of the page, sends their events to the server
 * and long-polls "update" for what changed.
 */

function mainSize() {
	return $('#maindiv').width() + ',' + $('#maindiv').height();
}

function raiseEvent(prefix, content) {
	$.get('contents?' + prefix + content);
	return false;
}

function getInputContent(element) {
	return encodeURIComponent(element.name) + '=' + encodeURIComponent($(element).val());
}

function getInputContentPrefix(prefix, element) {
	return encodeURIComponent(element.name) + '=' + encodeURIComponent(prefix + '_' + $(element).val());
}

function clickEvent(id, value) {
	return raiseEvent('_clicked_', encodeURIComponent(id) + '=' + encodeURIComponent(value === undefined ? '' : value));
}

function checkBoxClicked(box) {
	raiseEvent('_valueChanged_', encodeURIComponent(box.name) + '=' + box.checked);
	return true;
}

function submitenter(field, event) {
	var key = event.keyCode || event.which;
	if (key != 13)
		return true;
	field.onblur();
	return false;
}

function setFocus(id) {
	var element = $(document.getElementById(String(id)));
	element.find(':input').addBack(':input').first().focus();
}

function showDatePicker(x, y) {
	$('#_dp_-div').css({ left: x + 'px', top: y + 'px' });
	$('#_dp_').datepicker().datepicker('show');
}

function showFileTree(id, dir) {
	var tree = $('#inner_' + id);
	tree.off().removeData('fileTree').empty();
	tree.fileTree({ root: dir, script: location.pathname });
	tree.on('click', 'li a', function() {
		var rel = $(this).attr('rel');
		if ($(this).parent().hasClass('upper'))
			showFileTree(id, rel);
		else
			raiseEvent('_valueChanged_', '__' + id + '=' + encodeURIComponent(rel.replace(/^[!~]+/, '')));
		return false;
	});
}

function animateByName2(id, property, value, ms) {
	var properties = {};
	properties[property] = value;
	$(document.getElementById(id)).stop().animate(properties, ms);
}

function doAction(action) {
	var pos = action.indexOf(':');
	var selector = action.substring(0, pos);
	var call = action.substring(pos + 1);
	var open = call.indexOf('(');
	var method = call.substring(0, open);
	var args = call.substring(open + 1, call.lastIndexOf(')')).split(',').map(function(arg) {
		arg = arg.trim();
		return /^-?\d+(\.\d+)?$/.test(arg) ? Number(arg) : arg;
	});
	if (selector == 'window') {
		window[method].apply(window, args);
	} else if (method == 'css' && args.length > 2) {
		var properties = {};
		properties[args[0]] = args[1];
		$(selector).animate(properties, args[2]);
	} else {
		var target = $(selector);
		target[method].apply(target, args);
	}
}

function update() {
	$.get('update').done(function(answer) {
		if (answer == '_invalidated_')
			return;
		if (answer == '_nada_') {
			setTimeout(update, 1000);
			return;
		}
		if (answer.length > 0) {
			answer.split('\\\\').forEach(function(entry) {
				var pos = entry.indexOf('=');
				var name = entry.substring(0, pos);
				var contents = entry.substring(pos + 1);
				if (name == '$action') {
					doAction(contents);
				} else {
					var element = document.getElementById(name);
					if (element)
						element.innerHTML = contents;
				}
			});
		}
		update();
	}).fail(function() {
		setTimeout(update, 2000);
	});
}

$(function() {
	$.get('loaded?size=' + mainSize()).done(function(answer) {
		$('#maindiv').html(answer);
		update();
	});
	$(window).resize(function() {
		raiseEvent('_resize_', mainSize());
	});
});
