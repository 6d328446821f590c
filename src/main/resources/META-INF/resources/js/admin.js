var NewsletterAdmin = {
	checked: function(namespace) {
		var form = document.getElementById(namespace + 'fm');

		return Array.prototype.map.call(
			form.querySelectorAll('input[name$="rowIds"]:checked'),
			function(input) {
				return input.value;
			}
		);
	},

	get: function(url, namespace, params) {
		Object.keys(params).forEach(function(key) {
			url += '&' + namespace + key + '=' + encodeURIComponent(params[key]);
		});

		return fetch(url, {credentials: 'include'}).then(function(response) {
			return response.text();
		});
	},

	initEditor: function(namespace) {
		var editor = document.getElementById(namespace + 'editor');

		editor.addEventListener('click', function(event) {
			if (event.target.closest('.remove-widget')) {
				event.target.closest('.journal-item').remove();
			}
		});

		editor.addEventListener('change', function(event) {
			if (event.target.matches('.ddmTemplateKey')) {
				NewsletterAdmin.loadContent(namespace, event.target);
			}
		});
	},

	insertWebContent: function(namespace, locale) {
		var editor = document.getElementById(namespace + 'editor');
		var body = editor.querySelector('.newsletter-body[data-locale="' + locale + '"]');

		NewsletterAdmin.select(editor.dataset.selectorUrl, function(items) {
			items.forEach(function(item) {
				NewsletterAdmin.get(editor.dataset.widgetUrl, namespace, {classPK: item.classPK}).then(function(html) {
					body.insertAdjacentHTML('beforeend', html);
				});
			});
		});
	},

	loadContent: function(namespace, select) {
		var editor = document.getElementById(namespace + 'editor');

		Array.prototype.forEach.call(select.options, function(option) {
			option.toggleAttribute('selected', option.value === select.value);
		});

		NewsletterAdmin.get(
			editor.dataset.contentUrl, namespace,
			{
				classPK: select.dataset.journalclasspk,
				ddmTemplateKey: select.value,
				locale: select.closest('.newsletter-body').dataset.locale
			}
		).then(function(html) {
			select.closest('.journal-item').querySelector('.journal-content').innerHTML = html;
		});
	},

	pollMailingStatus: function(url, namespace) {
		fetch(url, {credentials: 'include'}).then(function(response) {
			return response.json();
		}).then(function(statuses) {
			statuses.forEach(function(status) {
				var node = document.getElementById(namespace + 'mailingStatus' + status.mailingId);

				if (node) {
					node.innerHTML = status.html;
				}
			});

			setTimeout(function() {
				NewsletterAdmin.pollMailingStatus(url, namespace);
			}, 5000);
		});
	},

	refreshWebContent: function(namespace) {
		var editor = document.getElementById(namespace + 'editor');

		editor.querySelectorAll('.ddmTemplateKey').forEach(function(select) {
			var params = {classPK: select.dataset.journalclasspk};

			NewsletterAdmin.get(editor.dataset.templatesUrl, namespace, params).then(function(json) {
				var current = select.value;

				while (select.options.length > 1) {
					select.remove(1);
				}

				JSON.parse(json).forEach(function(template) {
					select.add(new Option(template.ddmTemplateName, template.ddmTemplateKey));
				});

				select.value = current;

				if (select.value) {
					return select.value;
				}

				return NewsletterAdmin.get(editor.dataset.templateKeyUrl, namespace, params).then(function(keys) {
					keys = JSON.parse(keys);

					return keys.length ? keys[0].selectedTemplateDDMTemplateKey : '-1';
				});
			}).then(function(key) {
				select.value = key;

				NewsletterAdmin.loadContent(namespace, select);
			});
		});
	},

	saveBulletin: function(namespace, saveAndContinue) {
		var form = document.getElementById(namespace + 'fm');

		form.elements[namespace + 'jsonArrayBody'].value = JSON.stringify(
			Array.prototype.map.call(form.querySelectorAll('.newsletter-body'), function(body) {
				return {content: body.innerHTML, locale: body.dataset.locale};
			})
		);
		form.elements[namespace + 'saveAndContinue'].value = saveAndContinue;

		form.submit();
	},

	select: function(url, callback) {
		Liferay.Util.openSelectionModal({
			multiple: true,
			onSelect: function(selection) {
				callback([].concat(selection).map(function(item) {
					var value = item.value || item;

					return typeof value === 'string' ? JSON.parse(value) : value;
				}));
			},
			selectEventName: 'itemSelector',
			url: url
		});
	},

	submitChecked: function(namespace, idsName, message) {
		var form = document.getElementById(namespace + 'fm');
		var ids = NewsletterAdmin.checked(namespace);

		if (ids.length && (!message || confirm(message))) {
			form.elements[namespace + idsName].value = ids.join(',');

			form.submit();
		}
	}
};
